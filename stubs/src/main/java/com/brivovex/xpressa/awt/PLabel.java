/*
 * Stand-in for the phone SDK's label (the text of a button or menu item).
 */
package com.brivovex.xpressa.awt;

import java.awt.Component;

public class PLabel extends Component {

    private final String m_strText;

    public PLabel(String text) {
        m_strText = text;
    }

    public String getText() {
        return m_strText;
    }
}
