/*
 * Stand-in for the phone SDK's item event (a check box changed).
 */
package com.brivovex.xpressa.awt.event;

public class PItemEvent {
}
