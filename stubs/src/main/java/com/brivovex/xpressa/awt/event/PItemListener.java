/*
 * Stand-in for the phone SDK's item listener interface.
 */
package com.brivovex.xpressa.awt.event;

public interface PItemListener {

    void itemStateChanged(PItemEvent event);
}
