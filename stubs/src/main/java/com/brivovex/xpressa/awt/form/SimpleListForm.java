/*
 * Stand-in for the phone SDK's list form: numbered rows, a command bar beside them and left and
 * right menus. Typing a row's number selects it and tells the list listeners.
 */
package com.brivovex.xpressa.awt.form;

import com.brivovex.xpressa.Application;
import com.brivovex.xpressa.awt.PActionItem;
import com.brivovex.xpressa.awt.PCommandBar;
import com.brivovex.xpressa.awt.PMenuComponent;
import com.brivovex.xpressa.awt.event.PListEvent;
import com.brivovex.xpressa.awt.event.PListListener;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleListForm extends PApplicationForm {

    private final Vector m_rows = new Vector();
    private volatile int m_iSelected = -1;
    private boolean m_bCommandBar = false;
    private final PCommandBar m_commandBar = new PCommandBar();
    private final List<PListListener> m_listeners = new CopyOnWriteArrayList<>();

    public SimpleListForm(Application application, String title) {
        super(application, title);
    }

    public void addElement(Object row) {
        m_rows.addElement(row);
        m_bChanged = true;
    }

    public void removeAllElements() {
        m_rows.removeAllElements();
        m_iSelected = -1;
        m_bChanged = true;
    }

    public void enableCommandBar(boolean bEnable) {
        m_bCommandBar = bEnable;
    }

    public PCommandBar getCommandBar() {
        return m_commandBar;
    }

    public void setLeftMenu(PActionItem[] items) {
        m_leftMenu = menu(items);
    }

    public void setRightMenu(PActionItem[] items) {
        m_rightMenu = menu(items);
    }

    private static PMenuComponent menu(PActionItem[] items) {
        PMenuComponent menu = new PMenuComponent();
        for (PActionItem item : items) {
            menu.addItem(item);
        }
        return menu;
    }

    public void setSelectedIndex(int index) {
        m_iSelected = index;
    }

    public int getSelectedIndex() {
        return m_iSelected;
    }

    public void addListListener(PListListener listener) {
        m_listeners.add(listener);
    }

    boolean selectRow(int row) {
        if (row < 1 || row > m_rows.size()) {
            return false;
        }
        m_iSelected = row - 1;
        System.out.println("> " + getTitle() + ": selected " + row + ". " + m_rows.elementAt(row - 1));
        for (PListListener listener : m_listeners) {
            listener.selectChanged(new PListEvent(row - 1));
        }
        return true;
    }

    void printBody(StringBuilder out) {
        for (int i = 0; i < m_rows.size(); i++) {
            out.append(i == m_iSelected ? "|>" : "| ").append(i + 1).append(". ")
               .append(m_rows.elementAt(i)).append('\n');
        }
    }

    List<PActionItem> getActions() {
        List<PActionItem> actions = super.getActions();
        if (m_bCommandBar) {
            actions.addAll(0, m_commandBar.getItems());
        }
        return actions;
    }
}
