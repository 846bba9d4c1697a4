/*
 * Stand-in for the phone SDK's hook data: terminate() stops the remaining hooks of its type.
 */
package com.brivovex.xpressa.hook;

public class HookData {

    private boolean m_bTerminated = false;

    public void terminate() {
        m_bTerminated = true;
    }

    public boolean isTerminated() {
        return m_bTerminated;
    }
}
