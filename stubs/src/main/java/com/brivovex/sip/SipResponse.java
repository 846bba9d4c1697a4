/*
 * Stand-in for the phone's SIP response.
 */
package com.brivovex.sip;

import java.net.InetSocketAddress;

public class SipResponse extends SipMessage {

    private final int m_iStatusCode;
    private final String m_strReason;

    /** Where the request that this answers came from. */
    InetSocketAddress m_destination;

    SipResponse(int statusCode, String reason) {
        m_iStatusCode = statusCode;
        m_strReason = reason;
    }

    public int getStatusCode() {
        return m_iStatusCode;
    }

    String getStartLine() {
        return "SIP/2.0 " + m_iStatusCode + " " + m_strReason;
    }
}
