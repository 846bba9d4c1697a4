/*
 * Stand-in for the phone's dialing strategy: dial places a call through the telephony stand-in,
 * abort ends a pending dial.
 */
package com.brivovex.xpressa.sys;

import com.brivovex.stapi.PAddress;
import com.brivovex.stapi.PCall;

public class DialingStrategy {

    public void dial(PAddress address) {
        System.out.println("Dialing " + address.getAddress());
        PCall.createCall().connect(address);
    }

    public void abort() {
        System.out.println("Dial aborted");
    }
}
