/*
 * Stand-in for the phone SDK's action listener interface.
 */
package com.brivovex.xpressa.awt.event;

public interface PActionListener {

    void actionEvent(PActionEvent event);
}
