/*
 * Stand-in for the phone SDK's list event: the row selected in a list form.
 */
package com.brivovex.xpressa.awt.event;

public class PListEvent {

    private final int m_iRow;

    public PListEvent(int row) {
        m_iRow = row;
    }

    public int getSelectedRow() {
        return m_iRow;
    }
}
