/*
 * Builds an outgoing SIP NOTIFY request that reports this device's presence state to one address,
 * ready for the inherited send or sendAndWait. The constructor creates a fresh SipRequest and
 * reads the phone settings, then calls setHeaders. setHeaders first asks generateContent for an
 * XML body built from PingIM.getBuddyState and Buddy.getStateString, then fills in the request
 * line and headers and attaches the body. setHeaders returns true on the only path shown, so
 * bValidity becomes true and send will post the request. The static iSequenceNo is increased once
 * per instance but is not written into any header.
 */
package edu.columbia.coms6901.brivovex.pingim;

import com.brivovex.sip.SipRequest;
import com.brivovex.xpressa.sys.Shell;
import com.brivovex.xpressa.sys.XpressaSettings;

import java.util.Date;

/*****************************************************************************
* PingIM
*
* This encapsulates a SIP NOTIFY request
*****************************************************************************/
public class NOTIFYMessage extends SIPMessage
{
    /*************************************************************************
    * The Xpresa settings (shared memory)
    *************************************************************************/
    private XpressaSettings settings;

    /*************************************************************************
    * Count of NOTIFY messages created, shared by all instances
    *************************************************************************/
    private static int iSequenceNo = 0;

/*****************************************************************************
* PUBLIC METHODS
*****************************************************************************/

    /*************************************************************************
    * Constructor
    *************************************************************************/
    public NOTIFYMessage(String sForeignSipAddress)
    {
        super();

        // The counter is static and shared by every instance; CSeq stays "1 NOTIFY" whatever its
        // value.
        iSequenceNo++;
        sipRequest = new SipRequest();

        settings = Shell.getXpressaSettings();

        if (setHeaders(sForeignSipAddress))
        {
            bValidity = true;
        }
    }

/*****************************************************************************
* PRIVATE METHODS
*****************************************************************************/

    /*************************************************************************
    * Set up the headers and the body for this request
    *************************************************************************/
    private boolean setHeaders(String sForeignSipAddress)
    {
        // Get the content first
        String sContent = generateContent();

        // Assume we are registered here with a proxy/registry.
        // In this case the address we should have is that of the
        // registerser, not our IP Address.
        String sRegisteredName;
        if (settings.getSIPRegistryServerHost() == null ||
            settings.getSIPRegistryServerHost().equals(""))
        {
            sRegisteredName = "sip:" + settings.getExtension() + "@"
            + settings.getExternalIPAddress();
        }
        else
        {
            sRegisteredName = "sip:" + settings.getExtension() + "@"
            + settings.getSIPRegistryServerHost();
        }

        String sCallID  = randomNumberGenerator.nextInt() + "@" + settings.getExternalIPAddress();

        // The prefix is added only when "sip:" appears nowhere in the address, so "bob@host"
        // becomes "sip:bob@host".
        if (sForeignSipAddress.indexOf("sip:") == -1)
        {
            sForeignSipAddress = "sip:" + sForeignSipAddress;
        }

        sipRequest.setRequestHeader("NOTIFY", sForeignSipAddress);
        sipRequest.setHeaderFieldValue("To",        sForeignSipAddress);
        sipRequest.setHeaderFieldValue("From",      sRegisteredName);
        sipRequest.setHeaderFieldValue("Call-Id",   sCallID);
        sipRequest.setHeaderFieldValue("CSeq",      "1 NOTIFY");
        sipRequest.setHeaderFieldValue("Subscription-State", "active");
        sipRequest.setHeaderFieldValue("Contact",   sRegisteredName);
        sipRequest.setHeaderFieldValue("Priority",  "normal");
        // The fixed 3600 is what a receiving NOTIFYListener stores as the buddy's expiration time.
        sipRequest.setHeaderFieldValue("Expires",   "" + 3600);
        sipRequest.setHeaderFieldValue("Event",     "pingim-subscribe");
        sipRequest.setHeaderFieldValue("Date",      toDateHeader(new Date()));
        sipRequest.setHeaderFieldValue("Content-Type", "text/xml");
        // Content-Length counts the characters of sContent, while the body below is encoded with
        // the platform default charset; the two agree while the content is plain ASCII.
        sipRequest.setHeaderFieldValue("Content-Length", "" + sContent.length());

        byte[] bytes = sContent.getBytes();
        sipRequest.setBody(bytes);

        return true;
    }

    /*************************************************************************
    * Build the XML body describing this buddy's state
    *************************************************************************/
    private String generateContent()
    {
        // Set the sState and iStatus

        int iState = PingIM.getBuddyState();
        // The state is read on every call, so each NOTIFY carries whatever PingIM.setBuddyState
        // last stored.
        String sState = Buddy.getStateString(iState);

        String sContent = "";
        sContent = sContent + "<?xml version=\"1.0\"?>\n\n";
        sContent = sContent + "<StatusNotification>\n";
        // iStatus is the element NOTIFYListener.parseXML reads back; sStatus is only
        // human-readable text that parser never reads.
        sContent = sContent + "\t<iStatus>" + iState + "</iStatus>\n";
        sContent = sContent + "\t<sStatus>" + sState + "</sStatus>\n";
        sContent = sContent + "</StatusNotification>\n";

        return sContent;
    }
}
