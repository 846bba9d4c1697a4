/*
 * Base for PingIM's outgoing SIP requests. It holds the SipRequest that a subclass fills in, a
 * Random for Call-Id values and the bValidity flag that gates sending. A subclass constructor
 * builds the request and sets bValidity. send then posts the request without waiting and returns
 * false if it is invalid or the post fails. sendAndWait sends through the SipUserAgent, keeps the
 * reply for getResponse and returns its status code, turning any failure into IMException.
 * toDateHeader formats Date header values for the subclasses.
 */
package edu.columbia.coms6901.brivovex.pingim;

import com.brivovex.sip.SipRequest;
import com.brivovex.sip.SipResponse;
import com.brivovex.sip.SipUserAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

/*****************************************************************************
* PingIM
*
* This class encapsulates a SIP Request.  Any class which represents an
* outgoing message extends this.
*****************************************************************************/
public class SIPMessage
{
/*****************************************************************************
* MEMBER DATA
*****************************************************************************/

    /*************************************************************************
    * The SIP Request
    *************************************************************************/
    protected SipRequest sipRequest;
    
    /*************************************************************************
    * The response
    *************************************************************************/
    private SipResponse response = null;

    /*************************************************************************
    * The random number generator used for creating the call-id
    *************************************************************************/
    protected Random randomNumberGenerator;

    /*************************************************************************
    * Set to true when the message is all set up and ready for send()
    *************************************************************************/
    protected boolean bValidity;

/*****************************************************************************
* PUBLIC METHODS
*****************************************************************************/

    /*************************************************************************
    * Constructor
    *************************************************************************/
    public SIPMessage()
    {
        // A new Random is made for each message with the default seed, and bValidity stays false
        // until a subclass succeeds.
        randomNumberGenerator = new Random();
        bValidity = false;
    }
    
    /*************************************************************************
    * Send the SIP Request
    *************************************************************************/
    protected boolean send()
    {
        // An invalid message is never posted.
        if (!bValidity)
        {
            return false;
        }   
        try
        {
            // postMessage does not wait for a reply, so the response field keeps its old value.
            SipUserAgent.getInstance().postMessage(sipRequest);
            return true;
        }
        catch (Exception e)
        {
            GuiUtilities.consoleLog("Error transmitting SIP message");
            return false;
        }
    }
    
    /*************************************************************************
    * Send the SIP request and wait for a response
    *************************************************************************/
    protected int sendAndWait()
    	throws IMException
    {
        if (!bValidity)
        {
            // An invalid message fails before anything is sent.
            throw new IMException("Invalid SIP Message");
        }
        
        try
        {
        	System.out.println("ABOUT TO SEND");
            SipUserAgent sipUA = SipUserAgent.getInstance();
            // The call waits until sendRequest returns a response or null.
            response = sipUA.sendRequest(sipRequest);
            System.out.println("SENT");
            
            if (response == null)
            {
            	throw new IMException("Failed to send Message");
            }
            
            // The caller gets the numeric status code, for example 200 for an accepted request;
            // getResponse gives the full reply.
            return response.getStatusCode();
        }
        catch (Exception e)
        {
            System.out.println("Error transmitting SIP message");
            throw new IMException("Error transmitting SIP message");
        }
    }
    
    /**
     * This stays null until sendAndWait receives a reply; send never sets it.
     */
    protected SipResponse getResponse()
    {
    	return response;
    }

    /*************************************************************************
    * The value of a Date header: the time in GMT, in the RFC 1123 layout
    *************************************************************************/
    protected static String toDateHeader(Date date)
    {
        // Locale.US keeps day and month names in English whatever the device locale; a new
        // formatter is made on each call, so no formatter is shared between threads.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        // The time zone is set to GMT so the clock fields match the literal 'GMT' suffix in the
        // pattern.
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(date);
    }
}
