/*
 * Receives incoming SIP NOTIFY requests and turns each one from a known buddy into a presence
 * update on that buddy. handleMessage drives the whole path. It reads the headers and rejects a
 * wrong Event or Content-Type. It then calls parseXML to pull a status number out of the XML body
 * and looks up the sender with BuddyList.isBuddy. It stores the state and expiry on the Buddy and
 * only then falls through to the closing 200 reply. Every reply is built from the incoming request
 * and posted through the shared SipUserAgent, and any exception while replying just ends handling.
 */
package edu.columbia.coms6901.brivovex.pingim;

import com.brivovex.sip.SipAgent;
import com.brivovex.sip.SipMessage;
import com.brivovex.sip.SipRequest;
import com.brivovex.sip.SipResponse;
import com.brivovex.sip.SipUserAgent;

import java.io.IOException;
import java.io.StringReader;

import org.kxml.parser.ParseEvent;
import org.kxml.parser.XmlParser;

/*****************************************************************************
* PingIM
*
* Encapsulates the logic of dealing with incoming NOTIFY requests.
*****************************************************************************/
public class NOTIFYListener extends SipAgent
{
    /*************************************************************************
    * The main application context
    *************************************************************************/
    private PingIM application;

/*****************************************************************************
* PUBLIC METHODS
*****************************************************************************/

    /*************************************************************************
    * Constructor
    *************************************************************************/
    public NOTIFYListener(PingIM application)
    {
        // The method name "NOTIFY" is passed to the SipAgent base; nothing else about the agent is
        // set here.
        super("NOTIFY");

        // In this class the application is used only by GuiUtilities.printError when the body
        // fails to parse; PingIM.startListeners also sets it again through setApplication.
        this.application = application;
    }
    
    /*************************************************************************
    * This method is called when a message comes in.
    * Parse a notification message.
    *************************************************************************/
    public void handleMessage(SipMessage message)
    {
        GuiUtilities.consoleLog("Incoming SIP NOTIFY");
        // The From value is matched against the buddy list exactly as received, with no parsing of
        // display names or tags.
        String sFrom    = message.getHeaderFieldValue("From");
        String sEvent   = message.getHeaderFieldValue("Event");
        // Integer.parseInt on a non-numeric Expires throws NumberFormatException out of
        // handleMessage before any reply is posted.
        String sExpires = message.getHeaderFieldValue("Expires");
        String sContentType = message.getHeaderFieldValue("Content-Type");
        // Expires is optional; without it the subscription runs its usual hour
        int iExpires    = (sExpires == null) ? 3600 : Integer.parseInt(sExpires);
        byte[] arrBody  = message.getBody();

        // Make sure this is a pingim-subscribe type event
        if (sEvent != null && sEvent.equals("pingim-subscribe"))
        {
            // The header must equal "text/xml" exactly, so a value carrying a parameter such as a
            // charset suffix gets the 400 reply.
            if (!sContentType.equals("text/xml"))
            {
                // This is a bad notify.  Reject it.
                try
                {
                    // The cast assumes the delivered message is a SipRequest; a ClassCastException
                    // lands in the catch below and simply ends handling.
                    SipRequest request = (SipRequest)message;
                    SipResponse response = request.buildResponse(400, "BAD REQUEST");
                    SipUserAgent.getInstance().postMessage(response);
                    response = null;
                    return;
                }
                catch (Exception e)
                {
                    // Should probably do something here
                    return;
                }
            }
 
            // parseXML returns -1 when the body has no iStatus text, and that -1 then reaches
            // buddy.setState unchanged.
            int iState = -1;
            try
            {
                // The body bytes are decoded with the platform default charset.
                String sContent = new String(arrBody);
                GuiUtilities.consoleLog("Parsing:\n" + sContent);
                iState = parseXML(sContent);
                sContent = null;
            }
            catch (IOException e)
            {
                // Invalid XML
                GuiUtilities.consoleLog("Failed to parse XML of NOTIFY message");
                GuiUtilities.printError(application, e);

                // A body the parser rejects still gets a 202 reply, and the buddy's state and
                // expiry are left as they were.
                try
                {
                    SipRequest request = (SipRequest)message;
                    SipResponse response = request.buildResponse(202, "OK");
                    SipUserAgent.getInstance().postMessage(response);
                    response = null;
                    return;
                }
                catch (Exception ex)
                {
                    // Should probably do something here
                    return;
                }
                catch (Throwable t)
                {
                    return;
                }
            }

            // Straighten out who this is.  Compare it with our buddy list and only handle
            // those who are in it!
            Buddy buddy = BuddyList.isBuddy(sFrom);

            // Only here does the method fall through to the 200 reply at the end; every other
            // branch returns after its own reply.
            if (buddy != null)
            {
                GuiUtilities.consoleLog("NOTIFY from user on buddy list");
                buddy.setState(iState);
                // The expiry is the Expires header in seconds, for example 3600 when the header
                // was absent.
                buddy.setExpirationTime(iExpires);
            }
            else
            {
                GuiUtilities.consoleLog("NOTIFY not from user on buddy list");
                try
                {
                    SipRequest request = (SipRequest)message;
                    // A sender not on the buddy list gets this reply, and none of its state is
                    // stored.
                    SipResponse response = request.buildResponse(400, "OK");
                    SipUserAgent.getInstance().postMessage(response);
                    response = null;
                }
                catch (Exception e)
                {
                    // Should probably do something here
                }

                return;
            }
        }
        else
        {
            // Unrecognized NOTIFY.
            // Send back an error
            try
            {
                SipRequest request = (SipRequest)message;
                // The 489 status answers any Event other than pingim-subscribe, including a
                // request with no Event header at all.
                SipResponse response = request.buildResponse(489, "BAD EVENT");
                SipUserAgent.getInstance().postMessage(response);
                response = null;
            }
            catch (Exception e)
            {
                // Should probably do something here
            }
            return;
        }

        // Acknowledge the NOTIFY from a buddy
        try
        {
            SipRequest request = (SipRequest)message;
            SipResponse response = request.buildResponse(200, "OK");
            SipUserAgent.getInstance().postMessage(response);
            response = null;
        }
        catch (Exception e)
        {
            // Should probably do something here
        }
    }

/*****************************************************************************
* PROTECTED METHODS
*****************************************************************************/

    /*************************************************************************
    * Set the application context
    *************************************************************************/
    protected void setApplication(PingIM app)
    {
        application = app;
    }

/*****************************************************************************
* PRIVATE METHODS
*****************************************************************************/

    /*************************************************************************
    * Parse the XML content of the message
    *************************************************************************/
    private int parseXML(String sContent)
    throws IOException
    {
        // handleMessage always passes a String here, so this guard matters only for other callers.
        if (sContent == null)
        {
            return -1;
        }
        int iType;
        boolean bFinished = false;
        // Starting from an empty tag name means text that appears before any start tag can never
        // match "iStatus".
        String sTag = "";

        XmlParser parser = new XmlParser(new StringReader(sContent));

        // The loop ends on the end-of-document event or returns early on the first text inside
        // iStatus.
        while (!bFinished)
        {
            ParseEvent event = parser.read();
            iType = event.getType();
 
            switch (iType)
            {
                case 64:
                    // Start tag
                    sTag = event.getName();
                    // sTag is not cleared at end tags, so it always holds the name of the most
                    // recent start tag seen.
                    break;

                case 128:
                    // Text
                    if (sTag.equals("iStatus"))
                    {
                        // With the body NOTIFYMessage builds, "<iStatus>2</iStatus>" makes this
                        // return 2 before the sStatus element is read.
                        int iStatus = Integer.parseInt(event.getText());
                        GuiUtilities.consoleLog("Parser returning " + iStatus);
                        return iStatus;
                    }
                    break;

                case 8:
                    // End of document
                    bFinished = true;
                    break;
    
                default:
                    // do nothing
                    break;
            }
        }

        // The document ended without any iStatus text.
        return -1;
    }

}
