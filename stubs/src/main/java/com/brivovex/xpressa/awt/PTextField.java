/*
 * Stand-in for the phone SDK's text field. On the console it is filled by typing
 * "label=value"; that fires textValueChanged.
 */
package com.brivovex.xpressa.awt;

import com.brivovex.xpressa.awt.event.PTextEvent;
import com.brivovex.xpressa.awt.event.PTextListener;

import java.awt.Component;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PTextField extends Component {

    private String m_strText;
    private String m_strLabel = "";
    private final List<PTextListener> m_listeners = new CopyOnWriteArrayList<>();

    public PTextField(String text) {
        m_strText = text;
    }

    public PTextField(int columns) {
        m_strText = "";
    }

    public void setLabel(String label, int style) {
        m_strLabel = label;
    }

    public String getLabel() {
        return m_strLabel;
    }

    public void setAlphanumericMode(boolean bAlphanumeric) {
    }

    public void addTextListener(PTextListener listener) {
        m_listeners.add(listener);
    }

    public String getText() {
        return m_strText;
    }

    public void setText(String text) {
        m_strText = text == null ? "" : text;
    }

    /**
     * Text typed by the user.
     */
    public void type(String text) {
        m_strText = text;
        for (PTextListener listener : m_listeners) {
            listener.textValueChanged(new PTextEvent());
        }
    }
}
