/*
 * Stand-in for the phone SDK's lightweight container.
 */
package com.brivovex.xpressa.awt;

import java.awt.Container;

public class PContainer extends Container {
}
