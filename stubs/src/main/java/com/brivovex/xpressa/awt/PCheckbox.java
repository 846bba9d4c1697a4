/*
 * Stand-in for the phone SDK's check box. On the console it is set by typing "label=on" or
 * "label=off".
 */
package com.brivovex.xpressa.awt;

import java.awt.Component;

public class PCheckbox extends Component {

    private final String m_strLabel;
    private boolean m_bState;

    public PCheckbox(String label, boolean state) {
        m_strLabel = label;
        m_bState = state;
    }

    public String getLabel() {
        return m_strLabel;
    }

    public boolean getState() {
        return m_bState;
    }

    public void setState(boolean state) {
        m_bState = state;
    }
}
