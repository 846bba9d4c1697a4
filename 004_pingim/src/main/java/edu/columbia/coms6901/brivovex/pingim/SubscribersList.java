package edu.columbia.coms6901.brivovex.pingim;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 *  SubscribersList
 *
 *  SubscribersList class is a list of subscribers who, as
 *  a consequence of sending a SUBSCRIBE request, wish to receive
 *  buddy state information about myself.
 *--------------------------------------------------------------------------
 */
public class SubscribersList extends HelperClass {
    
    /**
     * Static, so every SubscribersList instance shares this one list of subscribers.
     */
    private static Vector subscribers;

    public SubscribersList() {
        // Each new instance replaces the shared list, dropping every subscriber added before.
        subscribers = new Vector();
    }
    
    /**
     * Returns the live shared Vector, so changes made by callers change this list.
     */
    protected static Vector getSubscribers() {
        return subscribers;
    }

    //-------------------------------------------
    // Method:    add
    // Description:  Add a subscriber to the list.
    //-------------------------------------------
    public void add(Subscriber subscriber) {
        for (int iIterator = 0; iIterator < subscribers.size(); iIterator++) {
            Subscriber person = (Subscriber) subscribers.elementAt(iIterator);
            if (person != null) {
                String sip1 = BuddyList.simplifySIPAddress(person.getSIPAddress());
                // The subscriber passed in must not be null. Matching uses simplified addresses,
                // so the list holds at most one entry per simplified address.
                String sip2 = BuddyList.simplifySIPAddress(subscriber.getSIPAddress());
                if (sip1.equals(sip2)) {
                    //-------------------------------------------------------
                    // sip present.  Need to overwrite subscriber.
                    // This may be a duplicate SUBSCRIBE, or the subscriber
                    // may be renewing its expiration time!
                    //-------------------------------------------------------
                    subscribers.removeElementAt(iIterator);
                    // A replaced subscriber moves to the end of the list rather than keeping its
                    // position.
                    subscribers.addElement(subscriber);
                    return;
                }
            }
        }
        //-------------------------------
        // Add new subscriber to our list
        //-------------------------------
        subscribers.addElement(subscriber);
    }
    
    //----------------------------------------------------------------
    // Method:   add
    // Description:  Add a subscriber by SIP address.  Note
    // that expire time is in seconds, not absolute:value.
    //----------------------------------------------------------------
    public void add(String sipAddress, int iExpireTime) {
        Subscriber subscriber = new Subscriber();
        subscriber.setSIPAddress(sipAddress);
        //-----------------------------------------------------
        // Calculate when we notify subscribers that its time
        // to expire.
        //-----------------------------------------------------
        Calendar now = Calendar.getInstance();
        // The expire time is relative to now. For example, 3600 gives a notify time one hour
        // ahead.
        now.add (Calendar.SECOND, iExpireTime);
        Date dtExpireTime = now.getTime();
        subscriber.setNotifyTime(dtExpireTime);
        //--------------------------------------
        // Add subscriber and expire time to world.
        //--------------------------------------
        add(subscriber);
    }
    
    //-------------------------------------------
    // Method:    delete
    // Description:  Delete a subscriber from the list.
    //-------------------------------------------
    public void delete(String sipAddress) {
        // A null address is ignored, with no log message.
        if (sipAddress == null) {
            return;
        }
        sipAddress = BuddyList.simplifySIPAddress(sipAddress);   
        GuiUtilities.consoleLog("Removing " + sipAddress + " from subscriber's list");
        for (int iIterator = 0; iIterator < subscribers.size(); iIterator++) {
            Subscriber person = (Subscriber) subscribers.elementAt(iIterator);
            if (person != null) {
                String sip = BuddyList.simplifySIPAddress(person.getSIPAddress());
                if (sip.equals(sipAddress)) {
                    GuiUtilities.consoleLog("Found subscriber.  Deleting.");
                    // Only the first match is removed, which is enough because add keeps one entry
                    // per address.
                    subscribers.removeElementAt(iIterator);
                    return;
                }
            }
        }
        GuiUtilities.consoleLog("Cannot find subscriber!");
    }

    //-------------------------------------------------------------------
    // Method:      notifySubscribers
    // Description: Send a NOTIFY message to everyone in list.
    //-------------------------------------------------------------------
    public static void notifySubscribers() {
        // The size is read once, so subscribers added while the NOTIFY messages are being sent are
        // not notified in this pass.
        int numSubscribers = subscribers.size();
        //----------------------------------------------------
        // Send NOTIFY message to every subscriber
        //----------------------------------------------------
        for (int iIterator = 0; iIterator < numSubscribers; iIterator++) {
            Subscriber person = (Subscriber) subscribers.elementAt(iIterator);
            // Null entries are skipped here and in add and delete.
            if (person != null) {
                NOTIFYMessage notify = new NOTIFYMessage(person.getSIPAddress());
                notify.send();
                notify = null;
            }
        }
    }
}
