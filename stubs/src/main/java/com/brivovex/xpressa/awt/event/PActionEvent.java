/*
 * Stand-in for the phone SDK's action event: the command of the pressed button or menu item.
 */
package com.brivovex.xpressa.awt.event;

public class PActionEvent {

    private final String m_strCommand;

    public PActionEvent(String command) {
        m_strCommand = command;
    }

    public String getActionCommand() {
        return m_strCommand;
    }
}
