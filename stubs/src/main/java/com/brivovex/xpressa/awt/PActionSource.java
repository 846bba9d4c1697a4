/*
 * Part of the phone SDK stand-in: the listeners of a bar, handed the command of each of its items
 * that has no listener of its own.
 */
package com.brivovex.xpressa.awt;

import com.brivovex.xpressa.awt.event.PActionEvent;
import com.brivovex.xpressa.awt.event.PActionListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class PActionSource implements PActionListener {

    private final List<PActionListener> m_listeners = new CopyOnWriteArrayList<>();

    void add(PActionListener listener) {
        m_listeners.add(listener);
    }

    public void actionEvent(PActionEvent event) {
        for (PActionListener listener : m_listeners) {
            listener.actionEvent(event);
        }
    }
}
