/*
 * Handles incoming SIP MESSAGE requests as an agent registered for that method. When the From
 * header matches a buddy, the request gets a 200 OK and the text is shown with an option to reply.
 * Any other sender gets a modal prompt offering Ignore, Display, or Display and add. Ignoring, or
 * leaving the prompt with no choice, answers 202 and shows nothing; both display choices answer
 * 200 and show the text, and display-and-add also collects buddy details through MenuSystem and
 * stores them with LDAPHandler.
 */
package edu.columbia.coms6901.brivovex.pingim;

import com.brivovex.sip.SipAgent;
import com.brivovex.sip.SipMessage;
import com.brivovex.sip.SipRequest;
import com.brivovex.sip.SipResponse;
import com.brivovex.sip.SipUserAgent;
import com.brivovex.stapi.PMediaManager;
import com.brivovex.xpressa.awt.PActionItem;
import com.brivovex.xpressa.awt.PBottomButtonBar;
import com.brivovex.xpressa.awt.PLabel;
import com.brivovex.xpressa.awt.form.SimpleTextForm;
import com.brivovex.xpressa.sys.Shell;

import java.io.InputStream;

public class MESSAGEListener extends SipAgent {

    /**
     * Used as the owner of every dialog and as the source of the knock sound resource.
     */
    private PingIM application;

    public MESSAGEListener(PingIM application) {
        super("MESSAGE");
        this.application = application;
    }

    protected void setApplication( PingIM app ) {
        this.application = app;
    }

    public void handleMessage(SipMessage message) {

        GuiUtilities.consoleLog("Incoming SIP MESSAGE");

        if (message == null) {
            return;
        }

        String sFrom = message.getHeaderFieldValue("From");
        String sCallID =  message.getHeaderFieldValue("Call-ID");
        String sCSeq = message.getHeaderFieldValue("CSeq");
        byte[] arrBody = message.getBody();

        // The lookup uses the raw From header value exactly as it was received.
        Buddy buddy = BuddyList.isBuddy(sFrom);
        if (buddy != null) {

            try {
                SipRequest request = (SipRequest) message;
                SipResponse response = request.buildResponse(200, "OK");
                // The reply to a buddy copies Call-ID and CSeq explicitly, while the replies built
                // in promptForAction rely on buildResponse alone.
                response.setHeaderFieldValue("Call-ID", sCallID);
                response.setHeaderFieldValue("CSeq", sCSeq);
                SipUserAgent.getInstance().postMessage(response);
            }
            catch(Exception e) {
                GuiUtilities.printError(
                    application,
                    "Could not reply to MESSAGE with 200 OK",
                    e);
            }

            // The message is shown even if the reply could not be sent.
            printMessage(arrBody, buddy);
        }
        else {

            promptForAction(message);
        }
    }


    /**
     * Plays a sound before showing the prompt, whatever the user's state. It then blocks in
     * showModal until a button is pressed, and ActionListener records the chosen action string.
     */
    private void promptForAction( SipMessage message ) {

        if (message == null) {
            return;
        }

        PMediaManager media = Shell.getMediaManager();
        try {
            media.playSound("http://sounds.example/knock.au", false);
        }
        catch(Exception e) {}

        String sFrom = message.getHeaderFieldValue("From");
        byte[] arrBody = message.getBody();

        SimpleTextForm form = new SimpleTextForm(
            application,
            "Message (" + Buddy.getStateString(PingIM.getBuddyState()) + ")");

        ActionListener listener = new ActionListener(form);

        String sMessage = "You have received an incoming message from:\n";
        sMessage = sMessage + sFrom + "\n";
        sMessage = sMessage + "This person is not on your buddy-list.\n\n";
        sMessage = sMessage + "Please select one of the following actions below.";
        form.setText( sMessage );

        PBottomButtonBar bar = form.getBottomButtonBar();
        PActionItem buttonIgnore = new PActionItem(
            new PLabel("Ignore"),
            "Ignore incoming message",
            listener,
            "ignore");

        PActionItem buttonDisplay = new PActionItem(
            new PLabel("Display"),
            "Display incoming message",
            listener,
            "display");

        PActionItem buttonDisplayAndAdd = new PActionItem(
            new PLabel("Display and add"),
            "Display incoming message and add user to buddy-list",
            listener,
            "displayandadd");

        bar.setItem( 0, buttonIgnore );
        bar.setItem( 1, buttonDisplay );
        bar.setItem( 2, buttonDisplayAndAdd );

        form.showModal();

        String sAction = listener.getLastAction();

        // An action other than the three button strings returns without sending any response.
        if ( sAction == null || sAction.equals("ignore") ) {

            try {
                SipRequest request = (SipRequest) message;
                SipResponse response = request.buildResponse(202, "OK");
                SipUserAgent.getInstance().postMessage(response);
            }
            catch(Exception e) {
                GuiUtilities.printError(
                    application,
                    "Could not reply to MESSAGE with 202 OK",
                    e);
            }
            return;
        }
        else if ( sAction.equals("display") == false &&
                  sAction.equals("displayandadd") == false) {
            return;
        }

        try {
            SipRequest request = (SipRequest) message;
            SipResponse response = request.buildResponse(200, "OK");
            SipUserAgent.getInstance().postMessage(response);
        }
        catch(Exception e) {
            GuiUtilities.printError(
                application,
                "Could not reply to MESSAGE with 200 OK",
                e);
        }

        printMessage(arrBody, sFrom);

        if (!sAction.equals("displayandadd")) {
            return;
        }

        // getNewBuddyInfo may return null, and then nothing is added. addBuddy also reloads the
        // shared buddy list and its subscriptions.
        MenuSystem menu = new MenuSystem(application);
        Buddy buddy = menu.getNewBuddyInfo(sFrom);
        if (buddy != null) {
            LDAPHandler ldap = new LDAPHandler(application);
            ldap.addBuddy(buddy);
        }
    }

    /**
     * The raw From header is shown as the sender because no buddy name exists. The body bytes are
     * decoded with the platform default charset.
     */
    private void printMessage( byte[] arrBody, String sFrom ) {

        PMediaManager media = Shell.getMediaManager();

        if(isOkToPlaySound()) {

            try {
                InputStream sound = application.getResourceAsStream(
                    "knock.au");
                    media.playSound(sound, false);
            }
            catch(Exception e) {}
        }

        String sMessage = "Message from\n" + sFrom + "\n\n" + new String(arrBody);
        GuiUtilities.popup(application, sMessage, "Incoming Message");
    }

    /**
     * Shows the buddy's cn as the sender; a true result from printChoice, which offers Reply and
     * OK, opens sendIM for that buddy.
     */
    private void printMessage( byte[] arrBody, Buddy buddy ) {

        PMediaManager media = Shell.getMediaManager();

        if(isOkToPlaySound())
        {
            try{
                InputStream sound = application.getResourceAsStream(
                        "knock.au");
                    media.playSound(sound,false);}
            catch(Exception e)
            {

            }
        }

        String sMessage = "Message from\n" + buddy.getCN() + "\n\n" + new String(arrBody);
        if ( GuiUtilities.printChoice(
                    application,
                    "Incoming Message",
                    sMessage,
                    "Reply",
                    "OK") == true )
        {
            MenuSystem menu = new MenuSystem(application);
            menu.sendIM(buddy);
        }
    }

    /**
     * Only STATE_PRESENT allows the sound; in every other state, displayed messages stay silent.
     */
    private boolean isOkToPlaySound() {
        if(PingIM.getBuddyState() == Buddy.STATE_PRESENT) {
            return true;
        }
        else {
            return false;
        }
    }
}
