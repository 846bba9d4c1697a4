/*
 * Stand-in for the phone SDK's list listener interface.
 */
package com.brivovex.xpressa.awt.event;

public interface PListListener {

    void selectChanged(PListEvent event);
}
