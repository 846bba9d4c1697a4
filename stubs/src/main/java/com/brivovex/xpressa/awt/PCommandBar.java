/*
 * Stand-in for the phone SDK's command bar: the buttons beside a form's list or fields.
 */
package com.brivovex.xpressa.awt;

import com.brivovex.xpressa.awt.event.PActionListener;

import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

public class PCommandBar extends Container {

    private final List<PActionItem> m_items = new ArrayList<>();
    private final PActionSource m_listeners = new PActionSource();

    public void addButton(PLabel label, String command, String hint) {
        m_items.add(new PActionItem(label, hint, m_listeners, command));
    }

    public void addActionListener(PActionListener listener) {
        m_listeners.add(listener);
    }

    public List<PActionItem> getItems() {
        return m_items;
    }
}
