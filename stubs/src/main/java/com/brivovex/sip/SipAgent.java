/*
 * Stand-in for the phone's SIP agent: once started, the SIP user agent hands it each incoming
 * request of its method, each on a thread of its own.
 */
package com.brivovex.sip;

public abstract class SipAgent {

    final String m_strMethod;

    public SipAgent(String method) {
        m_strMethod = method.toUpperCase();
    }

    public abstract void handleMessage(SipMessage message);

    public void start() {
        SipUserAgent.getInstance().m_agents.add(this);
    }

    public void stop() {
        SipUserAgent.getInstance().m_agents.remove(this);
    }
}
