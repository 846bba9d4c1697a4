/*
 * Stand-in for the phone's SIP request.
 */
package com.brivovex.sip;

public class SipRequest extends SipMessage {

    private String m_strMethod;
    private String m_strRequestURI;

    public void setRequestHeader(String method, String requestURI) {
        m_strMethod = method;
        m_strRequestURI = requestURI;
    }

    public String getMethod() {
        return m_strMethod;
    }

    public String getRequestURI() {
        return m_strRequestURI;
    }

    /**
     * The response carries the request's Via, From, To, Call-ID and CSeq, and goes back to where
     * the request came from.
     */
    public SipResponse buildResponse(int code, String reason) {
        SipResponse response = new SipResponse(code, reason);
        for (String name : new String[] {"Via", "From", "To", "Call-ID", "CSeq"}) {
            if (getHeaderFieldValue(name) != null) {
                response.setHeaderFieldValue(name, getHeaderFieldValue(name));
            }
        }
        response.setHeaderFieldValue("Content-Length", "0");
        response.m_destination = m_source;
        return response;
    }

    String getStartLine() {
        return m_strMethod + " " + m_strRequestURI + " SIP/2.0";
    }
}
