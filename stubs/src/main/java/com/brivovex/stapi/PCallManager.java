/*
 * Stand-in for the phone's call manager: an INVITE that reaches this phone becomes the in-focus
 * call and alerts every connection listener with the caller's From address.
 */
package com.brivovex.stapi;

import com.brivovex.stapi.event.PConnectionEvent;
import com.brivovex.stapi.event.PConnectionListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PCallManager {

    private final List<PConnectionListener> m_listeners = new CopyOnWriteArrayList<>();
    private volatile PCall m_inFocusCall;

    public void addConnectionListener(PConnectionListener listener) {
        m_listeners.add(listener);
    }

    public PCall getInFocusCall() {
        return m_inFocusCall;
    }

    /**
     * Called by the SIP user agent for an incoming INVITE.
     */
    public void inboundCall(PAddress caller) {
        PCall call = PCall.createCall();
        m_inFocusCall = call;
        for (PConnectionListener listener : m_listeners) {
            listener.connectionInboundAlerting(new PConnectionEvent(caller, call));
        }
    }
}
