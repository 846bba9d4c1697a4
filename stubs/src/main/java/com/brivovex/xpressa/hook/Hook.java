/*
 * Stand-in for the phone SDK's hook interface: a hook installed with the HookManager is given the
 * data of each event of its type.
 */
package com.brivovex.xpressa.hook;

public interface Hook {

    void hookAction(HookData data);
}
