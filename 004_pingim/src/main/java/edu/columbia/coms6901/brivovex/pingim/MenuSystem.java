/*
 * Drives the PingIM phone screens: modal list forms for IM buddies, X10 devices and the phonebook,
 * plus dialogs for LDAP settings, new buddies, presence state and instant messages. Each display
 * method loops, rebuilding its SimpleListForm from BuddyList on every pass, and returns an OPTION_
 * code when the user switches screens or exits. All bars and side menus of a form report to one
 * ActionListener, read after showModal returns. Shared helpers handle the menu actions ADD, LDAP,
 * STATE and EXIT on every screen, and DEL for the selected row. LDAP settings live in fields so
 * each reconfiguration prompt starts from the last values entered.
 */
package edu.columbia.coms6901.brivovex.pingim;

import com.brivovex.xpressa.awt.PActionItem;
import com.brivovex.xpressa.awt.PBottomButtonBar;
import com.brivovex.xpressa.awt.PCommandBar;
import com.brivovex.xpressa.awt.PLabel;
import com.brivovex.xpressa.awt.form.SimpleListForm;

import java.util.Vector;

public class MenuSystem extends HelperClass {
   static final int UNDEFINED = 0;
   static final int OK = 1;
   static final int CANCEL = 2;
   
   /**
    * The display methods return OPTION_PHONEBOOK, OPTION_X10_LIST, OPTION_BUDDY_LIST or
    * OPTION_EXIT to name the next screen, or exit.
    */
   static final int OPTION_CONFIGURE = 3;
   static final int OPTION_BUDDY_LIST = 4;
   static final int OPTION_DISABLE_IM = 5;
   static final int OPTION_EXIT = 6;
   static final int OPTION_ADD_BUDDY = 7;
   static final int OPTION_DELETE_BUDDY = 8;
   
   static final int OPTION_BUDDY_CALL = 10;
   static final int OPTION_PHONEBOOK = 11;
   static final int OPTION_X10_LIST = 12;
   
   /**
    * These values prefill the LDAP prompts; each prompt overwrites its field, so a later
    * reconfiguration shows the previous answers as defaults.
    */
   private String defaultLDAPServer = "ldap-server.example";
   private int defaultLDAPPort = 389;
   private String defaultBindDN = "cn=Manager,o=Columbia,c=US";
   private String defaultBindPWD = "PASSWORD_PLACEHOLDER";
   private String defaultRoot = "uid=someuser,ou=people,o=Columbia,c=US";

   /**
    * Stores the app through the inherited setApplication; the resulting application field is the
    * parent passed to every dialog and form below.
    */
   MenuSystem(PingIM app) {
      setApplication(app);
   }

   /**
    * Explains the setup, then asks for host, port, bind DN, bind password and root in that order,
    * handing each answer to the matching static LDAPHandler setter as soon as it is read. It only
    * sets values; checkForMenuAction connects afterwards.
    */
   protected void getLDAPServerInfo() {
      String message = "Your 'BuddyList' is stored in an LDAP directory.\n";
      message += "You must now enter the configuration parameters to ";
      message += "connect to the LDAP directory server.";
      GuiUtilities.popup(application,message,"PingIM");
      
      defaultLDAPServer = GuiUtilities.readLine(application,"LDAP Info",
         "Enter hostname or IP of LDAP server", 0, defaultLDAPServer);
      LDAPHandler.setHostname(defaultLDAPServer);
      
      // Text that is not a number asks again.
      while (true) {
         String s = GuiUtilities.readLine(application,"LDAP Info",
            "Enter port number of LDAP server", 1, 
            Integer.toString(defaultLDAPPort));
         try {
            // The field changes only on a successful parse, so a bad entry such as "abc"
            // re-prompts with the last valid port. A null answer also throws NumberFormatException
            // in parseInt and re-prompts.
            defaultLDAPPort = Integer.parseInt(s);
            break;
         }
         catch (NumberFormatException e) {
         }
      }
      LDAPHandler.setPort(defaultLDAPPort);
      
      defaultBindDN = GuiUtilities.readLine(application,"LDAP Info",
         "Enter DN to bind as", 0, defaultBindDN);
      LDAPHandler.setLDAPUser(defaultBindDN);
      
      defaultBindPWD = GuiUtilities.readLine(application,"LDAP Info",
         "Enter bind user's password", 2, defaultBindPWD);
      LDAPHandler.setLDAPUserPassword(defaultBindPWD);
      
      defaultRoot = GuiUtilities.readLine(application,"LDAP Info",
         "Enter root for LDAP", 0, defaultRoot);
      LDAPHandler.setLDAPRoot(defaultRoot);
   }

   /**
    * Builds a Buddy from dialogs but stores nothing; checkForMenuAction passes the result to
    * LDAPHandler.addBuddy. The first choice returning true picks an IM buddy, otherwise an X10
    * device.
    */
   protected Buddy getNewBuddyInfo() {
      boolean bValidInput = false;
      int iBuddyType;
      
      if (GuiUtilities.printChoice(application,"Buddy Type",
                  "Please specify the type of buddy you'd like to add",
                  "IM Buddy","X10 Buddy") == true) {
         iBuddyType = Buddy.BRIVOVEX_BUDDY;
      }
      else {
         iBuddyType = Buddy.X10_BUDDY;
      }
      
      String sGivenName;
      String sSurname;
      String sCN;
      String sDescription;
      String sSIP;
      String sDN;
      Buddy newBuddy;
      
      if (iBuddyType == Buddy.BRIVOVEX_BUDDY) {
         sGivenName = GuiUtilities.readLineReq(application,"First name",
                  "What is your buddy's first name?\n", 0, null);
         sSurname = GuiUtilities.readLineReq(application,"Last name",
                  "What is your buddy's last name?", 0, null);
            
         // The common name joins first and last name with one space, e.g. "A" and "B" give "A B",
         // which also names the LDAP entry.
         sCN = sGivenName + " " + sSurname;
               
         sDescription = GuiUtilities.readLine(application,"Description",
                  "Enter a description of this buddy (optional)",
                  0, null);
               
         sSIP = GuiUtilities.readLineReq(application,"SIP Address",
                  "Enter your buddy's SIP Address", 0, null);

         // IM buddies are filed under ou=pingim_phone below the handler's search base, e.g. "cn=A
         // B,ou=pingim_phone," followed by that base.
         sDN = "cn=" + sCN + ",ou=pingim_phone," + LDAPHandler.getSearchBase();

         // Description is the only answer checked for null or empty; when missing, the constructor
         // without a description is used.
         if (sDescription != null && (!sDescription.equals(""))) {
            newBuddy = new Buddy(sDN, sSIP, sCN, iBuddyType, sDescription);
         }
         else {
            newBuddy = new Buddy(sDN, sSIP, sCN, iBuddyType);
         }
         newBuddy.setSurname(sSurname);
      }
      else {
         sCN = GuiUtilities.readLineReq(application,"Nickname",
                  "Please give a nickname to your X10 device:\n", 0, null);
         sSurname = sCN; // the surname of an X10 device is just its nickname
         sDescription = GuiUtilities.readLine(application,"Description",
                  "Enter a description of this device (optional):",
                  0, null);
         String sDeviceName = GuiUtilities.readLineReq(application,"Device Name",
                  "Enter a device name for this device:", 0, null);
         sSIP = GuiUtilities.readLineReq(application,"SIP Address",
                  "Enter the SIP address of this device:", 0, null);
         // X10 devices go under ou=pingim_machine instead, and additionally carry the device name
         // set below.
         sDN = "cn=" + sCN + ",ou=pingim_machine," + LDAPHandler.getSearchBase();
         
         if (sDescription != null && (!sDescription.equals(""))) {
            newBuddy = new Buddy(sDN, sSIP, sCN, iBuddyType, sDescription);
         }
         else {
            newBuddy = new Buddy(sDN, sSIP, sCN, iBuddyType);
         }
         newBuddy.setSurname(sSurname);
         newBuddy.setDeviceName(sDeviceName);
      }
      return newBuddy;
    }

   /**
    * Variant for a known SIP address: prefills the name prompts from a display name found before
    * '<', and always creates an IM buddy with that address.
    */
   protected Buddy getNewBuddyInfo(String sSIP) {
      String sGivenName;
      String sSurname = "";
      String sCN = null;
      String sDescription;
      String sDN;
      Buddy newBuddy;

      String sFirstName = "";
      String sLastName = "";
      
      // A name is taken only when '<' is past position 0 and a space comes before it. For "A B
      // <sip:x>", j is 1 and i is 4, giving first name "A" and last name "B" after trimming; any
      // further words before '<' end up in the last name. Otherwise both prefills stay empty.
      int i = sSIP.indexOf('<');
      int j = sSIP.indexOf(' ');
      if (i > 0 && j != -1 && j < i) {
        sFirstName = sSIP.substring(0, j);
        sFirstName = sFirstName.trim();
        sLastName = sSIP.substring(j+1, i);
        sLastName = sLastName.trim();
      }
      
      sGivenName = GuiUtilities.readLineReq(application,"First name",
               "What is your buddy's first name?\n", 0, sFirstName);
      sSurname = GuiUtilities.readLineReq(application,"Last name",
               "What is your buddy's last name?", 0, sLastName);
         
      sCN = sGivenName + " " + sSurname;
            
      sDescription = GuiUtilities.readLine(application,"Description",
               "Enter a description of this buddy (optional)",
               0, null);
            
      sDN = "cn=" + sCN + ",ou=pingim_phone," + LDAPHandler.getSearchBase();

      if (sDescription != null && (!sDescription.equals(""))) {
         newBuddy = new Buddy(sDN, sSIP, sCN, Buddy.BRIVOVEX_BUDDY, sDescription);
      }
      else {
         newBuddy = new Buddy(sDN, sSIP, sCN, Buddy.BRIVOVEX_BUDDY);
      }
      newBuddy.setSurname(sSurname);

      return newBuddy;
    }
   

   /**
    * Shows the five presence states and returns the chosen Buddy state constant after storing it
    * with PingIM.setBuddyState and notifying subscribers, in that order.
    */
   protected int promptUserForState() {
      int iSelection;
      
 keepLooping:
      while (true) {
         String sTitle = "Set PingIM Mode";
         SimpleListForm form = new SimpleListForm(application, sTitle);

         form.addElement("Available");
         form.addElement("Away");
         form.addElement("Busy");
         form.addElement("Occupied");
         form.addElement("Do not disturb");

         // The default bottom buttons are cleared so "Set", under the SET command, is the only
         // bottom action.
         form.enableCommandBar(false);
          
         ActionListener listener = new ActionListener(form);
   
         PBottomButtonBar bottom = form.getBottomButtonBar();
         bottom.clearItem(0);
         bottom.clearItem(1);
         bottom.clearItem(2);
            
         bottom.setItem(2, new PLabel("Set"), "SET", "Set state");
            
         bottom.addActionListener(listener);
   
         form.showModal();
          
         iSelection = listener.getSelectedIndex();
          
         // Any action other than SET falls through and the form is shown again, so this method
         // returns only after a state is set. Row positions 0 to 4 match the addElement order
         // above.
         if (listener.getLastAction().equals("SET")) {
            switch (iSelection) {
            case 0:
               PingIM.setBuddyState(Buddy.STATE_PRESENT);
               SubscribersList.notifySubscribers();
               return Buddy.STATE_PRESENT;

            case 1:
               PingIM.setBuddyState(Buddy.STATE_AWAY);
               SubscribersList.notifySubscribers();
               return Buddy.STATE_AWAY;

            case 2:
               PingIM.setBuddyState(Buddy.STATE_BUSY);
               SubscribersList.notifySubscribers();
               return Buddy.STATE_BUSY;

            case 3:
               PingIM.setBuddyState(Buddy.STATE_BUSY_WORKING);
               SubscribersList.notifySubscribers();
               return Buddy.STATE_BUSY_WORKING;

            case 4:
               PingIM.setBuddyState(Buddy.STATE_DO_NOT_DISTURB);
               SubscribersList.notifySubscribers();
               return Buddy.STATE_DO_NOT_DISTURB;

            default:   // redraw the list box
               GuiUtilities.popup(application, "Please select a valid option");
               continue keepLooping;
            }
         }
      }
   }

   protected void sendIM(Buddy buddy) {
      if (buddy == null) return;
      
      String sIMMessage =
         GuiUtilities.readLine(application, "Send Instant Message",
                                "Please provide the text of the instant message " +
                                "you wish to send.", 0);
                                
      if (sIMMessage != null && (!sIMMessage.equals(""))) {
         MESSAGEMessage sipMessage = new MESSAGEMessage(buddy.getSIPAddress(), sIMMessage);
         sipMessage.send();
      }
   }
   
   /**
    * Lists only IM-type buddies, each as "[symbol] name". Phonebook and X10 buttons return
    * navigation codes; menu actions run in place and the list is rebuilt; IM, Call, Info and Del
    * act on the selected buddy.
    */
   protected int displayIMBuddies() {
      int iSelection;

      
 keepLooping:
      while (true) {
         // get a list of all our buddies
         Vector buddies = BuddyList.getBuddyList();
            
         // title shows our own state
         String sTitle = "IM Buddies (" + Buddy.getStateString(PingIM.getBuddyState()) + ")";
         SimpleListForm form = new SimpleListForm(application, sTitle);
         int iCounter;
         Buddy buddy;
         for (int iIterator = 0; iIterator < buddies.size(); iIterator++) {
            buddy = (Buddy)buddies.elementAt(iIterator);
   
            if (buddy != null && buddy.getBuddyType() == Buddy.BRIVOVEX_BUDDY) {
               String sMessage = "[" + buddy.getStateSymbol() + "] ";
               sMessage += buddy.getCN();
               form.addElement(sMessage);
            }
         }
            
         form.enableCommandBar(true);
            
         ActionListener listener = new ActionListener(form);
   
         PBottomButtonBar bottom = form.getBottomButtonBar();
         bottom.clearItem(0);
         bottom.clearItem(1);
         bottom.clearItem(2);
            
         // The three bottom slots hold screen navigation and refresh; the command bar below holds
         // the per-buddy actions.
         bottom.setItem(0, new PLabel("Phonebook"), "PHONE", "Phonebook");
         bottom.setItem(1, new PLabel("X10"), "X10", "X10 Buddies");
         bottom.setItem(2, new PLabel("Refresh"), "REFRESH", "Refresh Buddy List");
            
         bottom.addActionListener(listener);
            
         PCommandBar bar = form.getCommandBar();
            
         bar.addActionListener(listener);
            
         bar.addButton(new PLabel("IM"), "IM", "Send instant message");
         bar.addButton(new PLabel("Call"), "CALL", "Call user");
         bar.addButton(new PLabel("Info"), "INFO", "Get user's info");
         bar.addButton(new PLabel("Del"), "DEL", "Delete buddy");
            
         // Adds the shared left and right menus, whose commands checkForMenuAction and
         // checkForBuddyAction recognise.
         setMenuButtons(form, listener);
   
         form.showModal();
            
         iSelection = listener.getSelectedIndex();

         // Navigation is tested before menu actions, so switching screens never triggers ADD, LDAP
         // or STATE handling.
         if (listener.getLastAction().equals("PHONE")) {
            return OPTION_PHONEBOOK;
         }
         else if (listener.getLastAction().equals("X10")) {
            return OPTION_X10_LIST;
         }
            
         // Only EXIT makes this true; ADD, LDAP and STATE are handled inside the call and the loop
         // carries on.
         if (checkForMenuAction(listener)) {
            return OPTION_EXIT;
         }
            
         if (iSelection == -1) continue; // redraw form
         
         // The form index counts only rows that passed the same filter, so it is mapped back by
         // repeating that filter over the same Vector. For [IM A, X10 L, IM B], index 1 skips L
         // and lands on B. If nothing matches, buddy stays null.
         iCounter = 0;
         buddy = null;
         Buddy ptrBuddy;
         for (int iIterator = 0; iIterator < buddies.size(); iIterator++) {
            ptrBuddy = (Buddy)buddies.elementAt(iIterator);
   
            if (ptrBuddy != null && ptrBuddy.getBuddyType() == Buddy.BRIVOVEX_BUDDY) {
               if (iCounter == iSelection) {
                  buddy = ptrBuddy;
                  
                  break; // break out the for() loop
               }
               iCounter++;
            }
         }
         
         if (listener.getLastAction().equals("IM")) {
            sendIM(buddy);
         }
         else if (listener.getLastAction().equals("INFO")) {
            buddy.displayBuddyInfo(application);
         }
         else if (listener.getLastAction().equals("CALL")) {
            buddy.call(application);
         }
        
         // Runs after the IM, INFO and CALL branches and acts only for DEL with a non-null buddy.
         checkForBuddyAction(listener, buddy);

         form = null;
      }
   }
   
   /**
    * Same loop as the IM list, but shows only X10-type buddies by name, with On, Off and Del
    * acting on the selected device.
    */
   protected int displayX10Buddies() {
      int iSelection;

      
 keepLooping:
      while (true) {
         Vector buddies = BuddyList.getBuddyList();
            
         String sTitle = "X10 Buddies (" + Buddy.getStateString(PingIM.getBuddyState()) + ")";
         SimpleListForm form = new SimpleListForm(application, sTitle);
   
         Buddy buddy;
         for (int iIterator = 0; iIterator < buddies.size(); iIterator++) {
            buddy = (Buddy)buddies.elementAt(iIterator);
   
            if (buddy != null && buddy.getBuddyType() == Buddy.X10_BUDDY) {
               String sMessage = buddy.getCN();
               form.addElement(sMessage);
            }
         }
            
         form.enableCommandBar(true);
            
         ActionListener listener = new ActionListener(form);
   
         PCommandBar bar = form.getCommandBar();
         PBottomButtonBar bottom = form.getBottomButtonBar();
         bottom.clearItem(0);
         bottom.clearItem(1);
         bottom.clearItem(2);
            
         bottom.setItem(0, new PLabel("Phonebook"), "PHONE", "Phonebook");
         bottom.setItem(1, new PLabel("IM"), "IM", "PingIM Buddies");
            
         bottom.addActionListener(listener);
         bar.addActionListener(listener);
            
         bar.addButton(new PLabel("On"), "ON", "Activate X10 Device");
         bar.addButton(new PLabel("Off"), "OFF", "Deactivate X10 Device");
         bar.addButton(new PLabel("Del"), "DEL", "Delete X10 Device");
            
         setMenuButtons(form, listener);
            
         form.showModal();
            
         if (listener.getLastAction().equals("PHONE")) {
            return OPTION_PHONEBOOK;
         }
         else if (listener.getLastAction().equals("IM")) {
            return OPTION_BUDDY_LIST;
         }

         if (checkForMenuAction(listener)) {
            return OPTION_EXIT;
         }
            
         // Here the selection is read after the menu check; the navigation and EXIT returns leave
         // it unused.
         iSelection = listener.getSelectedIndex();
            
         if (iSelection == -1) continue; // redraw form
         
         // Maps the row back to the Vector with the same X10-only filter used to fill the form.
         int iCounter = 0;
         buddy = null;
         Buddy ptrBuddy;
         for (int iIterator = 0; iIterator < buddies.size(); iIterator++) {
            ptrBuddy = (Buddy)buddies.elementAt(iIterator);
   
            if (ptrBuddy != null && ptrBuddy.getBuddyType() == Buddy.X10_BUDDY) {
               if (iCounter == iSelection) {
                  buddy = ptrBuddy;
                  
                  break; // break out the for() loop
               }
               iCounter++;
            }
         }
         
         if (listener.getLastAction().equals("ON")) {
            buddy.activateX10();
         }
         else if (listener.getLastAction().equals("OFF")) {
            buddy.deactivateX10();
         }

         checkForBuddyAction(listener, buddy);

         form = null;
      }
   }
   
   /**
    * Phonebook screen listing every buddy that is not an X10 device, so IM buddies appear here
    * too. A search chooses which row is preselected on the next pass.
    */
   protected int displayPhoneBuddies() {
      int iSelection;
      // Kept across loop passes: it carries the search result from one pass to the next redraw.
      int iDefaultBuddyNumber = 0;
      int iItemsInForm = 0;
      
 keepLooping:
      while (true) {
         Vector buddies = BuddyList.getBuddyList();
         iItemsInForm = 0;
            
         String sTitle = "Phone Buddies (" + Buddy.getStateString(PingIM.getBuddyState()) + ")";
         SimpleListForm form = new SimpleListForm(application, sTitle);
   
         Buddy buddy;
         for (int iIterator = 0; iIterator < buddies.size(); iIterator++) {
            buddy = (Buddy)buddies.elementAt(iIterator);
   
            // This filter must stay the same as the one in searchMenu, whose returned position
            // counts rows the same way.
            if (buddy != null && buddy.getBuddyType() != Buddy.X10_BUDDY) {
               iItemsInForm++;
               String sMessage = buddy.getCN();
               form.addElement(sMessage);
            }
         }
            
         form.enableCommandBar(true);
            
         ActionListener listener = new ActionListener(form);
   
         PCommandBar bar = form.getCommandBar();
         PBottomButtonBar bottom = form.getBottomButtonBar();
         bottom.clearItem(0);
         bottom.clearItem(1);
         bottom.clearItem(2);
            
         bottom.setItem(0, new PLabel("X10"), "X10", "X10");
         bottom.setItem(1, new PLabel("IM"), "IM", "PingIM Buddies");
            
         bottom.addActionListener(listener);
         bar.addActionListener(listener);
            
         bar.addButton(new PLabel("Call"), "CALL", "Make a SIP call");
         bar.addButton(new PLabel("Add"), "ADD", "Add Entry");
         bar.addButton(new PLabel("Del"), "DEL", "Delete Entry");
         bar.addButton(new PLabel("Srch"), "SEARCH", "Search for entry");
            
         setMenuButtons(form, listener);
         
         // only preselect an entry if the form has any
         if (iItemsInForm > 0) {
           form.setSelectedIndex(iDefaultBuddyNumber);
         }
         // Reset right after use, so a search result preselects a row only on the redraw that
         // immediately follows the search.
         iDefaultBuddyNumber = 0;
            
         form.showModal();
            
         if (listener.getLastAction().equals("X10")) {
            return OPTION_X10_LIST;
         }
         else if (listener.getLastAction().equals("IM")) {
            return OPTION_BUDDY_LIST;
         }

         if (checkForMenuAction(listener)) {
            return OPTION_EXIT;
         }
            
         iSelection = listener.getSelectedIndex();
            
         if (iSelection == -1) continue; // redraw form
         
         int iCounter = 0;
         buddy = null;
         Buddy ptrBuddy;
         // The row index maps back to the Vector with the same non-X10 filter used when filling
         // the form.
         for (int iIterator = 0; iIterator < buddies.size(); iIterator++) {
            ptrBuddy = (Buddy)buddies.elementAt(iIterator);
   
            if (ptrBuddy != null && ptrBuddy.getBuddyType() != Buddy.X10_BUDDY) {
               if (iCounter == iSelection) {
                  buddy = ptrBuddy;
                  
                  break; // break out the for() loop
               }
               iCounter++;
            }
         }
         
         if (listener.getLastAction().equals("CALL")) {
            buddy.call(application);
         }
         else if (listener.getLastAction().equals("SEARCH")) {
            // The returned form position becomes the preselected row when the loop redraws, e.g. 1
            // selects the second phonebook entry.
            iDefaultBuddyNumber = searchMenu();
         }

         checkForBuddyAction(listener, buddy);

         form = null;
      }
   }
   
   /**
    * Installs the side menus. Left holds ADD, DEL and STATE; right holds LDAP and EXIT. Each item
    * reports to the given listener under those command strings. A null form or listener leaves the
    * menus unchanged.
    */
   private void setMenuButtons(SimpleListForm form, ActionListener listener) {
      if (form == null || listener == null) return;
      
      PActionItem[] itemsLeft;
      itemsLeft = new PActionItem[3];
      
      itemsLeft[0] = new PActionItem(new PLabel("Add buddy/X10"),
                               "Adds buddy, X10 device, or phonebook entry.",
                               listener, "ADD");
      itemsLeft[1] = new PActionItem(new PLabel("Delete buddy/X10"),
                               "Deletes buddy, X10 device, or phonebook entry.",
                               listener, "DEL");
      itemsLeft[2] = new PActionItem(new PLabel("Change State"),
                               "Changes state of this PingIM instance",
                               listener, "STATE");
      
      form.setLeftMenu(itemsLeft);

      PActionItem[] itemsRight;
      itemsRight = new PActionItem[2];
      
      itemsRight[0] = new PActionItem(new PLabel("Reconfig. LDAP"),
                               "Reconfigures LDAP directory", listener, "LDAP");
      itemsRight[1] = new PActionItem(new PLabel("Exit PingIM"),
                               "Quits PingIM", listener, "EXIT");
      
      form.setRightMenu(itemsRight);
   }
   
   /**
    * Handles DEL for the selected buddy after a confirmation dialog. A null buddy, a declined
    * confirmation or any other action does nothing.
    */
   private void checkForBuddyAction(ActionListener listener, Buddy buddy) {
      if (listener == null || buddy == null) return;
      LDAPHandler ldap = new LDAPHandler(application);

      if (listener.getLastAction().equals("DEL") && buddy != null) {
         if (GuiUtilities.printConfirmation(application, "Delete Buddy",
                  "Please confirm that you wish to delete:\n\n" +
                  buddy.getCN()) == false) {
            return;
         }
       
         // unsubscribe, then remove the buddy from the list and from LDAP
         try {
            // Unsubscribes first, then removes the buddy from the in-memory list, then from LDAP.
            // The first exception shows an error and skips the remaining steps.
            BuddyList.unsubscribeToBuddy(buddy);
            BuddyList.delete(buddy);
            ldap.deleteBuddy(buddy);
         }
         catch (Exception e) {
            GuiUtilities.printError(application, "Could not delete buddy", e);
            return;
         }
      }
   }
   
   /**
    * Handles the menu commands shared by all screens and returns true only for EXIT. ADD stores a
    * new buddy in LDAP; LDAP reconfigures and reloads; STATE opens the state dialog.
    */
   private boolean checkForMenuAction(ActionListener listener) {
      if (listener == null) return false;
      LDAPHandler ldap = new LDAPHandler(application);
      
      if (listener.getLastAction().equals("ADD")) {
         Buddy newBuddy = getNewBuddyInfo();
         if (newBuddy != null) {
           ldap.addBuddy(newBuddy);
         }
      }   
      else if (listener.getLastAction().equals("LDAP")) {
         // Disconnect failures are ignored so reconfiguration always proceeds to the prompts.
         try {
            LDAPHandler.disconnect();
         }
         catch (Exception e) {
         }
         getLDAPServerInfo();
         
         try {
            // A failed connect shows an error but the reload below still runs.
            LDAPHandler.connect();  // connect to LDAP directory
         }
         catch (Exception e) {
            GuiUtilities.printError(application, "Cannot connect to LDAP server", e);
         }
         
         // Subscriptions are dropped while the old list is still filled, because reset empties it.
         // The list is then reloaded from LDAP and every loaded buddy is subscribed again.
         BuddyList.unsubscribeToBuddies();
         BuddyList.reset();
 
         ldap.findBuddies();  // load the BuddyList with buddies from LDAP

         BuddyList.subscribeToBuddies();
      }
      else if (listener.getLastAction().equals("STATE")) {
         promptUserForState();
      }
      else if (listener.getLastAction().equals("EXIT")) {
         return true;
      }
      return false;
   }
   
   /**
    * Returns the phonebook row of the first buddy whose name contains the search text, ignoring
    * case, counted over non-X10 buddies as displayPhoneBuddies lists them. Empty or null input
    * returns 0 with no message.
    */
   private int searchMenu() {
      int iFormPosition = 0;
      String sSearchString = GuiUtilities.readLine(application, 
                                 "Phonebook Search",
                                 "Please enter your search:",
                                 0);
      if (sSearchString == null || sSearchString.length() < 1) {
        return 0;
      }
      sSearchString = sSearchString.toLowerCase(); // search is case insensitive
      
      // get a list of all our buddies
      Vector buddies = BuddyList.getBuddyList();
            
      Buddy buddy;
      for (int iIterator = 0; iIterator < buddies.size(); iIterator++) {
         buddy = (Buddy)buddies.elementAt(iIterator);

         if (buddy != null && buddy.getBuddyType() != Buddy.X10_BUDDY) { // do phone & IM buddies
            // Example: for the list [IM "Alpha", X10 "Lamp", phone "Beta"] and input "BE", Alpha
            // is position 0, Lamp is skipped, and Beta matches at position 1.
            if (buddy.getCN().toLowerCase().indexOf(sSearchString) != -1) {
              return iFormPosition;
            }
            iFormPosition++;
         }
      }
            
      // With no match the user is told, and 0 preselects the first row.
      GuiUtilities.popup(application, "No matching phonebook entries were found.");
      return 0;
  }
}
