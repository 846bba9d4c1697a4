/*
 * Stand-in for the phone's call: connect sends a SIP INVITE to the address (a number without a
 * host goes to the registry host, or to this phone when none is set); sound played on the call is
 * written to a file by the media manager.
 */
package com.brivovex.stapi;

import com.brivovex.sip.SipRequest;
import com.brivovex.sip.SipUserAgent;
import com.brivovex.xpressa.sys.Shell;
import com.brivovex.xpressa.sys.XpressaSettings;

import java.io.InputStream;

public class PCall {

    private static int s_iCallCount = 0;

    public static PCall createCall() {
        return new PCall();
    }

    public void connect(PAddress address) {
        XpressaSettings settings = Shell.getXpressaSettings();
        String host = settings.getSIPRegistryServerHost().equals("")
                ? settings.getExternalIPAddress() : settings.getSIPRegistryServerHost();
        String uri = address.getAddress().replace(" ", "");
        if (uri.indexOf('@') == -1) {
            uri = uri + "@" + host;
        }
        if (!uri.startsWith("sip:")) {
            uri = "sip:" + uri;
        }
        String self = "sip:" + settings.getExtension() + "@" + settings.getExternalIPAddress();
        SipRequest invite = new SipRequest();
        invite.setRequestHeader("INVITE", uri);
        invite.setHeaderFieldValue("From", self);
        invite.setHeaderFieldValue("To", uri);
        invite.setHeaderFieldValue("Call-ID", System.currentTimeMillis() + "." + (++s_iCallCount)
                + "@" + settings.getExternalIPAddress());
        invite.setHeaderFieldValue("CSeq", "1 INVITE");
        invite.setHeaderFieldValue("Contact", self);
        try {
            SipUserAgent.getInstance().postMessage(invite);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot place call to " + uri, e);
        }
    }

    public void playSound(InputStream sound, boolean bLocal, boolean bRemote, boolean bLoop)
            throws Exception {
        PMediaManager.play(sound);
    }
}
