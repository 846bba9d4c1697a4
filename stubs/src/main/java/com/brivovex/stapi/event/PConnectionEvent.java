/*
 * Stand-in for the phone's connection event: the remote address and the call.
 */
package com.brivovex.stapi.event;

import com.brivovex.stapi.PAddress;
import com.brivovex.stapi.PCall;

public class PConnectionEvent {

    private final PAddress m_address;
    private final PCall m_call;

    public PConnectionEvent(PAddress address, PCall call) {
        m_address = address;
        m_call = call;
    }

    public PAddress getAddress() {
        return m_address;
    }

    public PCall getCall() {
        return m_call;
    }
}
