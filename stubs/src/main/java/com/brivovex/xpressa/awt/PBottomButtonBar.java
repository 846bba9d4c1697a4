/*
 * Stand-in for the phone SDK's bottom button bar: three positions (0 to 2) under a form.
 */
package com.brivovex.xpressa.awt;

import com.brivovex.xpressa.awt.event.PActionListener;

import java.util.ArrayList;
import java.util.List;

public class PBottomButtonBar {

    private final PActionItem[] m_items = new PActionItem[3];
    private final PActionSource m_listeners = new PActionSource();

    public void setItem(int position, PActionItem item) {
        m_items[position] = item;
    }

    public void setItem(int position, PLabel label, String command, String hint) {
        m_items[position] = new PActionItem(label, hint, m_listeners, command);
    }

    public void clearItem(int position) {
        m_items[position] = null;
    }

    public void addActionListener(PActionListener listener) {
        m_listeners.add(listener);
    }

    public List<PActionItem> getItems() {
        List<PActionItem> items = new ArrayList<>();
        for (PActionItem item : m_items) {
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }
}
