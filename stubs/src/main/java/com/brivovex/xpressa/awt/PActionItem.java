/*
 * Stand-in for the phone SDK's action item: a button or menu item with a label, a hint, a
 * listener and the command it sends. On the console it is pressed by typing its command or label.
 */
package com.brivovex.xpressa.awt;

import com.brivovex.xpressa.awt.event.PActionEvent;
import com.brivovex.xpressa.awt.event.PActionListener;

public class PActionItem {

    private final PLabel m_label;
    private final PActionListener m_listener;
    private final String m_strCommand;

    public PActionItem(PLabel label, String hint, PActionListener listener, String command) {
        m_label = label;
        m_listener = listener;
        m_strCommand = command;
    }

    /**
     * True when the typed text names this item by its command or its label.
     */
    public boolean matches(String text) {
        return text.equalsIgnoreCase(m_strCommand) || text.equalsIgnoreCase(m_label.getText());
    }

    public void press() {
        m_listener.actionEvent(new PActionEvent(m_strCommand));
    }

    public String toString() {
        return m_label.getText().equalsIgnoreCase(m_strCommand) ? m_label.getText()
                : m_label.getText() + " [" + m_strCommand + "]";
    }
}
