/*
 * Builds an outgoing SIP SUBSCRIBE request that asks a remote PingIM user for pingim-subscribe
 * state updates, for the inherited send or sendAndWait. Each constructor creates a fresh
 * SipRequest, reads the phone settings and sets the expiry, either 3600 or the caller's value. It
 * then calls setHeaders and marks the message valid when that returns true. setHeaders fills in
 * the request line and headers with no body, and builds From, Contact and Call-Id by the same
 * rules NOTIFYMessage uses.
 */
package edu.columbia.coms6901.brivovex.pingim;

import com.brivovex.sip.SipRequest;
import com.brivovex.xpressa.sys.Shell;
import com.brivovex.xpressa.sys.XpressaSettings;

import java.util.Date;

/*****************************************************************************
* PingIM
*
* This encapsulates a SIP SUBSCRIBE request
*****************************************************************************/
public class SUBSCRIBEMessage extends SIPMessage
{
    /*************************************************************************
    * The Xpresa settings (shared memory)
    *************************************************************************/
    private XpressaSettings settings;

    /*************************************************************************
    * The expires value in the SUBSCRIBE message
    *************************************************************************/
    private int iExpires;

/*****************************************************************************
* PUBLIC METHODS
*****************************************************************************/

    /*************************************************************************
    * Constructor
    *************************************************************************/
    public SUBSCRIBEMessage(String sForeignSipAddress)
    {
        // The implicit SIPMessage constructor has already run, so randomNumberGenerator exists by
        // the time setHeaders uses it for the Call-Id.
        sipRequest = new SipRequest();
        settings = Shell.getXpressaSettings();
        // The expiry must be set before setHeaders, which writes it into the Expires header.
        iExpires = 3600;

        if (setHeaders(sForeignSipAddress))
        {
            bValidity = true;
        }
    }

    /**
     * An expiry of 0 makes a receiving SUBSCRIBEListener delete this device from its subscribers
     * list instead of adding it.
     */
    public SUBSCRIBEMessage(String sForeignSipAddress, int iExpires)
    {
        sipRequest = new SipRequest();
        settings = Shell.getXpressaSettings();
        this.iExpires = iExpires;

        if (setHeaders(sForeignSipAddress))
        {
            bValidity = true;
        }
    }

/*****************************************************************************
* PRIVATE METHODS
*****************************************************************************/

    /*************************************************************************
    * Set up the headers for this request
    *************************************************************************/
    private boolean setHeaders(String sForeignSipAddress)
    {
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
            // Assume we're registered with a proxy and use it
            sRegisteredName = "sip:" + settings.getExtension() + "@"
            + settings.getSIPRegistryServerHost();
        }

        // Each SUBSCRIBE gets a fresh random Call-Id, which may start with a minus sign.
        String sCallID  = randomNumberGenerator.nextInt() + "@" + settings.getExternalIPAddress();

        // The prefix is added only when "sip:" appears nowhere in the address.
        if (sForeignSipAddress.indexOf("sip:") == -1)
        {
            sForeignSipAddress = "sip:" + sForeignSipAddress;
        }

        sipRequest.setRequestHeader("SUBSCRIBE", sForeignSipAddress);
        sipRequest.setHeaderFieldValue("To",        sForeignSipAddress);
        sipRequest.setHeaderFieldValue("From",      sRegisteredName);
        sipRequest.setHeaderFieldValue("Call-Id",   sCallID);
        sipRequest.setHeaderFieldValue("CSeq",      "1 SUBSCRIBE");
        sipRequest.setHeaderFieldValue("Contact",   sRegisteredName);
        sipRequest.setHeaderFieldValue("Priority",  "normal");
        sipRequest.setHeaderFieldValue("Expires",   "" + iExpires);
        // SUBSCRIBEListener answers 489 unless Accept contains text/xml and Event equals
        // pingim-subscribe, so both of these headers are needed.
        sipRequest.setHeaderFieldValue("Accept",    "text/xml");
        sipRequest.setHeaderFieldValue("Date",      toDateHeader(new Date()));
        // There is no body, since the presence data travels back in the NOTIFY that follows.
        sipRequest.setHeaderFieldValue("Content-Length", "0");
        sipRequest.setHeaderFieldValue("Event",     "pingim-subscribe");

        return true;
    }
}
