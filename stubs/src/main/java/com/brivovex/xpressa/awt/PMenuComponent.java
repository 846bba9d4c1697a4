/*
 * Stand-in for the phone SDK's menu (a form's left or right menu).
 */
package com.brivovex.xpressa.awt;

import java.util.ArrayList;
import java.util.List;

public class PMenuComponent {

    private final List<PActionItem> m_items = new ArrayList<>();

    public void addItem(PActionItem item) {
        m_items.add(item);
    }

    public List<PActionItem> getItems() {
        return m_items;
    }
}
