package edu.columbia.coms6901.brivovex.pingim;

import com.brivovex.sip.SipAgent;
import com.brivovex.sip.SipMessage;
import com.brivovex.sip.SipRequest;
import com.brivovex.sip.SipResponse;
import com.brivovex.sip.SipUserAgent;
import com.brivovex.xpressa.awt.PActionItem;
import com.brivovex.xpressa.awt.PBottomButtonBar;
import com.brivovex.xpressa.awt.PLabel;
import com.brivovex.xpressa.awt.form.SimpleTextForm;

import java.io.PrintStream;

/*****************************************************************************
* PingIM
*
* Encapsulates the logic of dealing with incoming SUBSCRIBE requests.
*****************************************************************************/
public class SUBSCRIBEListener extends SipAgent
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
    public SUBSCRIBEListener(PingIM application)
    {
        super("SUBSCRIBE");

        this.application = application;
    }

    /*************************************************************************
    * This method is called when a message comes in.
    * Parse a subscription message.
    *************************************************************************/
    public void handleMessage(SipMessage message)
    {
        GuiUtilities.consoleLog("Incoming SIP SUBSCRIBE");
        String sFrom    = message.getHeaderFieldValue("From");
        String sExpires = message.getHeaderFieldValue("Expires");
        // Expires is optional; without it the subscription runs its usual hour
        int iExpires    = (sExpires == null) ? 3600 : Integer.parseInt(sExpires);
        String sAccept  = message.getHeaderFieldValue("Accept");
        String sEvent   = message.getHeaderFieldValue("Event");

        // Make sure this is a pingim-subscribe type event
        if (sAccept != null && sAccept.indexOf("text/xml") != -1 &&
            sEvent != null && sEvent.equals("pingim-subscribe"))
        {
            // Straighten out who this is.  Compare it with our buddy list and only handle
            // those who are in it!
            Buddy buddy = BuddyList.isBuddy(sFrom);

            if (iExpires == 0)
            {
                GuiUtilities.consoleLog("Removing " + sFrom + " from subscribers" +
                " list");
                PingIM.getSubscribersList().delete(sFrom);

                try
                {
                    SipRequest request = (SipRequest)message;
                    SipResponse response = request.buildResponse(200, "OK");
                    SipUserAgent.getInstance().postMessage(response);
                }
                catch (Exception e)
                {
                    PrintStream out = GuiUtilities.getPrintStream();
		            GuiUtilities.consoleLog("Could not reply with 200 OK Message");
		            GuiUtilities.consoleLog(e.toString());
		            e.printStackTrace(out);
                }
                return;
            }

            if (buddy != null)
            {
                // Send a 200 OK message
                try
                {
                    SipRequest request = (SipRequest)message;
                    SipResponse response = request.buildResponse(200, "OK");
                    SipUserAgent.getInstance().postMessage(response);
                }
                catch (Exception e)
                {
                    PrintStream out = GuiUtilities.getPrintStream();
		            GuiUtilities.consoleLog("Could not reply with 200 OK Message");
		            GuiUtilities.consoleLog(e.toString());
		            e.printStackTrace(out);
                }

                // Follow it with a NOTIFY message
                NOTIFYMessage notify = new NOTIFYMessage(buddy.getSIPAddress());
                notify.send();
                notify = null;

                // Add them to the list of subscribers
                PingIM.getSubscribersList().add(sFrom, iExpires);
            }
            else
            {
                // They may be a new user we are soliciting for addition to.
                // Send back a 202 OK.
                try
                {
                    SipRequest request = (SipRequest)message;
                    SipResponse response = request.buildResponse(202, "OK");
                    SipUserAgent.getInstance().postMessage(response);
                }
                catch (Exception e)
                {
                    PrintStream out = GuiUtilities.getPrintStream();
		            GuiUtilities.consoleLog("Could not reply with 202 OK Message");
		            GuiUtilities.consoleLog(e.toString());
		            e.printStackTrace(out);
                }

                // Create popup to accept/reject.
                promptForAction(message);
            }
        }
        else
        {
            // Unrecognized SUBSCRIBE.
            // Send back an error
            try
            {
                SipRequest request = (SipRequest)message;
                SipResponse response = request.buildResponse(489, "BAD EVENT");
                SipUserAgent.getInstance().postMessage(response);
            }
            catch (Exception e)
            {
                // Should probably do something here
            }
            return;
        }
    }

    /*************************************************************************
    * Ask the user what to do with a subscription from someone who is not
    * on the buddy list.
    *************************************************************************/
    private void promptForAction(SipMessage message)
    {
        if (message == null)
        {
            return;
        }
 
        String sFrom    = message.getHeaderFieldValue("From");
        String sExpires = message.getHeaderFieldValue("Expires");
        // Expires is optional; without it the subscription runs its usual hour
        int iExpires    = (sExpires == null) ? 3600 : Integer.parseInt(sExpires);
  

        SimpleTextForm form = new SimpleTextForm(application,
        "Subscribe (" + Buddy.getStateString(PingIM.getBuddyState()) + ")");
        ActionListener listener = new ActionListener(form);

        String sMessage = "The following user has asked to be notified of ";
        sMessage = sMessage + "the state of the PingIM program.  This user is not on ";
        sMessage = sMessage + "your buddy list.\n\n";
        sMessage = sMessage + sFrom + "\n\n" ;
        sMessage = sMessage + "Please select one of the following actions below.";

        form.setText(sMessage);

        // Set up button bar items
        PBottomButtonBar bar = form.getBottomButtonBar();
        PActionItem buttonReject  = new PActionItem(new PLabel("Reject"),
                                    "Reject incoming Subscription",
                                    listener, "reject");

        PActionItem buttonAccept = new PActionItem(new PLabel("Accept"),
                                   "Accept incoming Subscription",
                                   listener, "accept");
        
        PActionItem buttonAcceptAndAdd = new PActionItem(new PLabel("Accept & Add"),
                                         "Accept incoming Subscription and add user",
                                         listener, "accept&add");

        bar.setItem(0, buttonReject);
        bar.setItem(1, buttonAccept);
        bar.setItem(2, buttonAcceptAndAdd);
        form.showModal();

        String sAction = listener.getLastAction();

        if (sAction == null || sAction.equals("reject"))
        {
            // Reject means do nothing.
        }
        else if (sAction.equals("accept") || sAction.equals("accept&add"))
        {
            // Send a 200 OK message
            try
            {
                SipRequest request = (SipRequest)message;
                SipResponse response = request.buildResponse(200, "OK");
                SipUserAgent.getInstance().postMessage(response);
            }
            catch (Exception e)
            {
                GuiUtilities.printError(application,
                    "Could not reply to SUBSCRIBE with 200 OK",
                    e);
            }
       
            // Follow it with a NOTIFY message
            NOTIFYMessage notify = new NOTIFYMessage(sFrom);
            notify.send();
            notify = null;

            // Add them to the list of subscribers
            PingIM.getSubscribersList().add(sFrom, iExpires);

            // Let the user add this subscriber to their buddy list.
            if (sAction.equals("accept&add"))
            {
                MenuSystem menu = new MenuSystem(application);
                Buddy buddy = menu.getNewBuddyInfo(sFrom);
                
                if (buddy != null)
                {
                    LDAPHandler ldap = new LDAPHandler(application);
                    ldap.addBuddy(buddy);
                }
            }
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
}
