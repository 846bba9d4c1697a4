/*
 * Stand-in for the phone SDK's text input form. OK closes it with 1, Cancel with 0. On the
 * console a typed line that is no command is the text and presses OK; an empty line keeps the
 * text shown; "=text" gives a text that is also a command.
 */
package com.brivovex.xpressa.awt.form;

import com.brivovex.xpressa.Application;
import com.brivovex.xpressa.awt.PActionItem;
import com.brivovex.xpressa.awt.PLabel;
import com.brivovex.xpressa.awt.PTextField;

import java.util.List;

public class SimpleTextInputForm extends PApplicationForm {

    private final PTextField m_field = new PTextField("");
    private String m_strInstructions = "";

    public SimpleTextInputForm(Application application, String title) {
        super(application, title);
        m_field.setLabel("Text", 0);
        add(m_field);
    }

    public void setLabel(String label) {
        m_field.setLabel(label, 0);
    }

    public void setMode(int mode) {
    }

    public void setText(String text) {
        m_field.setText(text);
    }

    public void setInstructions(String instructions) {
        m_strInstructions = instructions;
    }

    public String getText() {
        return m_field.getText();
    }

    void printBody(StringBuilder out) {
        out.append("| ").append(m_strInstructions.trim()).append('\n');
    }

    List<PActionItem> getActions() {
        List<PActionItem> actions = super.getActions();
        actions.add(new PActionItem(new PLabel("OK"), "", e -> closeForm(1), "ok"));
        actions.add(new PActionItem(new PLabel("Cancel"), "", e -> closeForm(0), "cancel"));
        return actions;
    }

    void typeLine(String line) {
        super.typeLine(line.startsWith("=") ? m_field.getLabel() + line : line);
        if (line.startsWith("=")) {
            closeForm(1);
        }
    }

    boolean typeOther(String line) {
        if (line.length() > 0) {
            m_field.type(line);
        }
        System.out.println("> " + getTitle() + ": " + m_field.getLabel() + " = " + getText());
        closeForm(1);
        return true;
    }
}
