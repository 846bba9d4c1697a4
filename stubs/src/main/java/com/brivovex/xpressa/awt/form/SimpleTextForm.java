/*
 * Stand-in for the phone SDK's form that shows a text.
 */
package com.brivovex.xpressa.awt.form;

import com.brivovex.xpressa.Application;

public class SimpleTextForm extends PApplicationForm {

    private String m_strText = "";

    public SimpleTextForm(Application application, String title) {
        super(application, title);
    }

    public void setText(String text) {
        m_strText = text;
        m_bChanged = true;
    }

    void printBody(StringBuilder out) {
        out.append("| ").append(m_strText.replace("\n", "\n| ")).append('\n');
    }
}
