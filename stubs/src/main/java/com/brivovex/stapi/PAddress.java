/*
 * Stand-in for the phone's telephony address (a SIP URL or a number).
 */
package com.brivovex.stapi;

public class PAddress {

    private final String m_strAddress;

    public PAddress(String address) {
        m_strAddress = address;
    }

    public String getAddress() {
        return m_strAddress;
    }

    public String toString() {
        return m_strAddress;
    }
}
