/*
 * Runs the PingIM presence application on the phone platform. onLoad creates the shared
 * subscribers list, and each call to main is one full session. main marks this device present,
 * creates or rebinds the static menu and LDAP handler, and connects to LDAP. It then starts the
 * MESSAGE, SUBSCRIBE and NOTIFY listeners, loads and subscribes to buddies, starts the expiration
 * thread and shows the buddy list. When display returns, exitPingIM marks the device unknown,
 * notifies subscribers, unsubscribes from buddies and stops the thread and listeners. Static
 * fields outlive a session, so a later run reuses the menu and LDAP handler and only swaps their
 * application reference.
 */
package edu.columbia.coms6901.brivovex.pingim;

import com.brivovex.xpressa.Application;

import javax.naming.NamingException;

/*****************************************************************************
* PingIM
*
* Instant Messaging application
*****************************************************************************/
public class PingIM extends Application
{
/*****************************************************************************
* MEMBER DATA
*****************************************************************************/

    /*************************************************************************
    * The database of buddies
    *************************************************************************/
    private static LDAPHandler ldapHandler = null;
    
    /*************************************************************************
    * The menu system
    *************************************************************************/
    private static MenuSystem menuSystem = null;
    
    /*************************************************************************
    * The list of subscribers
    *************************************************************************/
    private static SubscribersList subscribers = null;

    /*************************************************************************
    * This device's buddy state
    *************************************************************************/
    private static int iBuddyState;
    
    /*************************************************************************
    * The list of "buddies"
    *************************************************************************/
    private static BuddyList buddyList = null;

    /*************************************************************************
    * SIP listeners
    *************************************************************************/
    private MESSAGEListener   objMsgListener;
    /**
     * The listeners are created in startListeners, and stopListeners assumes that method has
     * already run.
     */
    private SUBSCRIBEListener objSubscribeListener;
   	private NOTIFYListener    objNotifyListener;

    /*************************************************************************
    * Thread to expire subscriptions
    *************************************************************************/
    private ExpirationThread expirationThread;
    
    /*************************************************************************
    * First goodbye switch
    *************************************************************************/
    private static boolean bFirstGoodbye = true;
    
/*****************************************************************************
* PUBLIC METHODS
*****************************************************************************/

    /*************************************************************************
    * Called to startup the application
    *************************************************************************/
    public static void onLoad()
    {
        // SUBSCRIBE handling calls getSubscribersList, which stays null until this method has run.
        GuiUtilities.consoleLog("PingIM loaded.");
        subscribers = new SubscribersList();
    }
    
    /*************************************************************************
    * Main method of the application
    *************************************************************************/
    public void main(String[] argv)
    {
        GuiUtilities.consoleLog("Starting PingIM");

        // The state is set before any SUBSCRIBE or NOTIFY goes out, so the first NOTIFY bodies
        // report present.
        setBuddyState(Buddy.STATE_PRESENT);

        // Create the Menu System
        if (menuSystem == null)
        {
            // The menu is created on the first run; on later runs the existing menu is pointed at
            // this instance.
            menuSystem = new MenuSystem(this);
        }
        else
        {
            menuSystem.setApplication(this);
        }

        // Create the LDAP handler
        if (ldapHandler == null)
        {
            // The LDAP server details are requested only when the handler is created, so on the
            // first run or after a failed connect.
            ldapHandler = new LDAPHandler(this);
            // Make sure LDAP Server info is set
            menuSystem.getLDAPServerInfo();
        }
        else
        {
            ldapHandler.setApplication(this);
        }

        try
        {
            LDAPHandler.connect();
        }
        catch (NamingException e)
        {
        	GuiUtilities.printError(this, "Cannot connect to LDAP Server", e);
            // Clearing the handler makes the next run of main build a new one and ask for server
            // details again; the listeners have not started yet, so there is nothing to stop.
            ldapHandler = null;
            return;
        }

        // The listeners start before the subscriptions below, so requests that buddies send in
        // answer already have handlers.
        startListeners();

        // buddyList must be set before display is called on it; subscribeToBuddies is static and
        // works on BuddyList itself.
        buddyList = ldapHandler.findBuddies();

        // Subscribe to all of our buddies.
        BuddyList.subscribeToBuddies();

        // Thread which will check the SUBSCRIBERS list
        // for stale subscriptions
        expirationThread = new ExpirationThread(this);
        expirationThread.start();

        // Display the main menu!
        buddyList.display(menuSystem);

        // Shutdown follows as soon as buddyList.display returns.
        exitPingIM();
    }

    /*************************************************************************
    * Called to remove the application
    *************************************************************************/
    public static void onUnload()
    {
        // Perform any necessary cleanup
        GuiUtilities.consoleLog("PingIM removed.");
    }

    /*************************************************************************
    * Change the state of this buddy
    *************************************************************************/
    public static void setBuddyState(int iState)
    {
        // The state is static and shared; NOTIFYMessage.generateContent reads it each time a
        // NOTIFY body is built.
        iBuddyState = iState;
    }

    /*************************************************************************
    * Get the buddy state
    *************************************************************************/
    public static int getBuddyState()
    {
        return iBuddyState;
    }

/*****************************************************************************
* PROTECTED METHODS
*****************************************************************************/

    /*************************************************************************
    * Get the list of subscribers
    *************************************************************************/
    protected static SubscribersList getSubscribersList()
    {
        // This returns null until onLoad has run.
        return subscribers;
    }

/*****************************************************************************
* PRIVATE METHODS
*****************************************************************************/

    /*************************************************************************
    * Start the SIP listeners
    *************************************************************************/
    private void startListeners()
    {
        // Each listener gets the application twice, once through its constructor and again through
        // setApplication, and is then started.
        objMsgListener = new MESSAGEListener(this);
        objMsgListener.setApplication(this);
        objMsgListener.start();

        objSubscribeListener = new SUBSCRIBEListener(this);
        objSubscribeListener.setApplication(this);
        objSubscribeListener.start();

        objNotifyListener = new NOTIFYListener(this);
        objNotifyListener.setApplication(this);
        objNotifyListener.start();
    }
    
    /*************************************************************************
    * Stop the SIP listeners
    *************************************************************************/
    private void stopListeners()
    {
        // The listeners are stopped in the same order they were started.
        objMsgListener.stop();
        objSubscribeListener.stop();
        objNotifyListener.stop();
    }

    /*************************************************************************
    * Exit this application
    *************************************************************************/
    private void exitPingIM()
    {
        // Setting the state first means every NOTIFY built from here on reports the unknown state.
        setBuddyState(Buddy.STATE_UNKNOWN);
        
        // Tell this guy's buddies that this buddy is passing into
        // the offline state!
        SubscribersList.notifySubscribers();
     
        // Unsubscribe it's known buddies
        BuddyList.unsubscribeToBuddies();
        
        // The flag is static, so the farewell popup appears only once however many sessions run.
        if (bFirstGoodbye)
        {
            String message = "Good-bye.\n\n";
            message = message + "You may return to the PingIM application by ";
            message = message + "selecting PingIM from the application menu.";
            GuiUtilities.popup(this, message);
            message = null;
            bFirstGoodbye = false;
        }
        
        // The expiration thread and the listeners are stopped last, after the goodbye traffic has
        // been sent.
        expirationThread.stopThread();
        stopListeners();
    }    
}
