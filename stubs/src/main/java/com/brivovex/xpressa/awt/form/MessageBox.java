/*
 * Stand-in for the phone SDK's message box. showModal() returns the position of the pressed
 * button; a box with no button set offers OK at position 0.
 */
package com.brivovex.xpressa.awt.form;

import com.brivovex.xpressa.Application;
import com.brivovex.xpressa.awt.PActionItem;
import com.brivovex.xpressa.awt.PLabel;

import java.util.ArrayList;
import java.util.List;

public class MessageBox extends PAbstractForm {

    private final PActionItem[] m_buttons = new PActionItem[3];
    private String m_strMessage = "";

    public MessageBox(Application application, int type) {
        super("Message");
    }

    public void setMessage(String message) {
        m_strMessage = message;
    }

    public void setButton(int position, String label, String command) {
        m_buttons[position] = new PActionItem(new PLabel(label), "", e -> closeForm(position), command);
    }

    void printBody(StringBuilder out) {
        out.append("| ").append(m_strMessage.replace("\n", "\n| ")).append('\n');
    }

    List<PActionItem> getActions() {
        List<PActionItem> actions = new ArrayList<>();
        for (PActionItem button : m_buttons) {
            if (button != null) {
                actions.add(button);
            }
        }
        if (actions.isEmpty()) {
            actions.add(new PActionItem(new PLabel("OK"), "", e -> closeForm(0), "ok"));
        }
        return actions;
    }
}
