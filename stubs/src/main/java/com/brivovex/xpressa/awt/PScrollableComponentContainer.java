/*
 * Stand-in for the phone SDK's scrolling container of fields.
 */
package com.brivovex.xpressa.awt;

import java.awt.Component;
import java.awt.Container;

public class PScrollableComponentContainer extends Container {

    public PScrollableComponentContainer(int rows, int height) {
    }

    public void addComponent(Component component) {
        add(component);
    }
}
