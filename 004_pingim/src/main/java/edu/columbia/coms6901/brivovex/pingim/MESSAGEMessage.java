/*
 * Builds an outgoing SIP MESSAGE request with a plain-text body, taking the sender address from
 * the shell's settings. The constructor stores the text, creates the request and fills its
 * headers. bValidity, inherited from SIPMessage, is set true once setHeaders returns true, which
 * it always does.
 */
package edu.columbia.coms6901.brivovex.pingim;

import com.brivovex.sip.SipRequest;
import com.brivovex.xpressa.sys.Shell;
import com.brivovex.xpressa.sys.XpressaSettings;

import java.util.Date;

public class MESSAGEMessage extends SIPMessage {

    private XpressaSettings settings;
    private String sMessage;

    public MESSAGEMessage(String sForeignSipAddress, String sMsg)
    {
        sMessage = sMsg;
        sipRequest = new SipRequest();
        settings = Shell.getXpressaSettings();

        if ( setHeaders( sForeignSipAddress ) == true ) {
            bValidity = true;
        }
    }

    private boolean setHeaders( String sForeignSipAddress )
    {
        String sRegisteredName;

        // If there is a SIP Registry Server, use it; otherwise build
        // the registered name from the external IP address.
        if( (settings.getSIPRegistryServerHost() != null)  &&
            (! settings.getSIPRegistryServerHost().equals("")) )
        {
            sRegisteredName = "sip:" + settings.getExtension() + "@"
                + settings.getSIPRegistryServerHost();
        }
        else
        {
            sRegisteredName = "sip:" + settings.getExtension() + "@"
                + settings.getExternalIPAddress();
        }

        String sCallID = randomNumberGenerator.nextInt() + "@" + settings.getExternalIPAddress();

        if (sForeignSipAddress.indexOf("sip:") == -1) {
            sForeignSipAddress = "sip:" + sForeignSipAddress;
        }

        byte[] bytes = sMessage.getBytes();

        sipRequest.setRequestHeader("MESSAGE", sForeignSipAddress);
        sipRequest.setHeaderFieldValue("To", sForeignSipAddress);
        sipRequest.setHeaderFieldValue("From", sRegisteredName);
        sipRequest.setHeaderFieldValue("Call-Id", sCallID);
        sipRequest.setHeaderFieldValue("CSeq", "1 MESSAGE");
        sipRequest.setHeaderFieldValue("Content-Type", "text/plain");
        sipRequest.setHeaderFieldValue("Contact", sRegisteredName);
        sipRequest.setHeaderFieldValue("Priority", "normal");
        sipRequest.setHeaderFieldValue("Expires", "3600");
        sipRequest.setHeaderFieldValue("Date", toDateHeader(new Date()));
        sipRequest.setHeaderFieldValue("Content-Length", "" + bytes.length);

        sipRequest.setBody(bytes);

        return true;
    }

}
