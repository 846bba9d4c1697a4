/*
 * Stand-in for the phone SDK's text listener interface.
 */
package com.brivovex.xpressa.awt.event;

public interface PTextListener {

    void caretPositionChanged(PTextEvent event);

    void textValueChanged(PTextEvent event);
}
