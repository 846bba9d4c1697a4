/*
 * Stand-in for the phone SDK's text event: fired when a field's text is typed.
 */
package com.brivovex.xpressa.awt.event;

public class PTextEvent {
}
