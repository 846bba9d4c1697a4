package edu.columbia.coms6901.brivovex.pingim;

import com.brivovex.xpressa.sys.Shell;
import com.brivovex.xpressa.sys.XpressaSettings;

import java.util.Date;
import java.util.Vector;

// ------------------------------------------------------------------------

/**
 ***  This class provides support for the buddy list.
 ***  Buddy list is a static object that is only instantiated once.
 **/

class BuddyList extends HelperClass
{

// ---- Constants ----------------------------------------------------------

   /** Prompt modes */
   protected static final int MSG_PROMPT =   1;
   protected static final int NO_PROMPT =    2;


// ---- Variables ----------------------------------------------------------

   /** Vector of friends */
   private static Vector   buddies = null;

// ---- Constructors -------------------------------------------------------

   /**
    ***  Constructor for the BuddyList class.
    **/

   public BuddyList()
   {
   // The Vector is static and created only by the first construction; later instances share it.
   // The static methods here assume one BuddyList has already been built.
   if (buddies == null)
      {
      buddies = new Vector();
      }
   }

// ---- Methods ------------------------------------------------------------

   /**
    ***  Resets the entire buddy list.
    **/

   public static void reset()
   {
   buddies.removeAllElements();
   }


   /**
    ***  Displays the Buddy List form. GUI
    **/

   protected void display(MenuSystem menuSystem)
   {
   int iChoice;
   if (menuSystem == null)
      return;

   // --- (Re)display the list ---
   iChoice = menuSystem.displayIMBuddies();
   // Each display call returns the choice that selects the next page; only OPTION_EXIT leaves the
   // loop.
   while(true)
      {
      // --- Determine which buddy list page to display ---
      switch(iChoice)
         {
         case MenuSystem.OPTION_EXIT :  // back
            return;

         case MenuSystem.OPTION_BUDDY_LIST :  // IM buddies
            iChoice = menuSystem.displayIMBuddies();
            break;

         case MenuSystem.OPTION_PHONEBOOK : // phone buddies
            iChoice = menuSystem.displayPhoneBuddies();
            break;

         case MenuSystem.OPTION_X10_LIST : // X10 buddies
            iChoice = menuSystem.displayX10Buddies();
            break;
         } // end switch
      } // end while
   }


   /**
    ***  Adds a new buddy to the buddy list.
    **/

   public void add(Buddy buddy)
   {
   Buddy   ptrBuddy;
   for (int iIterator = 0; iIterator < buddies.size(); iIterator++)
      {
      ptrBuddy = (Buddy)buddies.elementAt(iIterator);
      // Buddies are matched by SIP address, so re-adding one replaces the entry in place and keeps
      // its position even if the CN changed.
      if (ptrBuddy.getSIPAddress().equals(buddy.getSIPAddress()))
         {
         // The new buddy goes in first and the old object is then removed, so the replacement
         // takes over the old slot.
         buddies.insertElementAt(buddy, iIterator);
         buddies.removeElement(ptrBuddy);
         return;
         }
      }

   /* ** add the new buddy ** */
   addViaInsertionSort(buddy);
   }


   /**
    ***  Adds a new buddy into the presence list using an insertion-
    ***  sort algorithm.
    **/

   private void addViaInsertionSort(Buddy buddy)
   {
   Buddy   ptrBuddy;
   String  sBuddy1, sBuddy2;

   if (buddy == null)
      return;

   for (int iIterator = 0; iIterator < buddies.size(); iIterator++)
      {
      ptrBuddy = (Buddy)buddies.elementAt(iIterator);
      // Names are compared case-insensitively and the new buddy goes before the first greater
      // name, so equal names land after existing ones. Example: "bob" into [alice, Carol] lands at
      // index 1.
      sBuddy1 = buddy.getCN().toLowerCase();
      sBuddy2 = ptrBuddy.getCN().toLowerCase();
      if((sBuddy1.compareTo(sBuddy2) < 0))
         {
         buddies.insertElementAt(buddy, iIterator);
         return;
         }
      }
   buddies.addElement(buddy);
   }


   /**
    ***  Deletes a buddy from the buddy list.
    ***
    ***  @param   buddy  Buddy to delete
    ***
    ***  @return  TRUE if the buddy was found and removed, FALSE otherwise
    ***
    ***  @exception  IMException is thrown if the buddy is null
    **/

   public static boolean delete(Buddy buddy) throws IMException
   {
   boolean bFound;
   Buddy   ptrBuddy;
   bFound = false;

   // --- Verify specification  ---
   if (buddy == null)
      throw new IMException("Cannot delete null buddy");

   // --- Remove the buddy ---
   for (int iIterator = 0; iIterator < buddies.size(); iIterator++)
      {
      ptrBuddy = (Buddy)buddies.elementAt(iIterator);
      // Deletion matches by distinguished name, while add matches by SIP address.
      if (ptrBuddy.getDN().equals(buddy.getDN()))
         {
         buddies.removeElement(ptrBuddy);
         bFound = true;
         }
      }

   // --- Return success flag ---
   return bFound;
   }


   /**
    ***  Subscribes given buddy to SIP 'state' updates.
    ***
    ***  @param   buddy    Buddy object
    ***
    ***  @return  TRUE  if success
    ***           FALSE if failed
    **/

   public static boolean subscribeToBuddy(Buddy buddy)
   {
   SUBSCRIBEMessage     message;
   Shell                shell;
   XpressaSettings      settings;
   String               sSIP, sBuddySIP;

   if (buddy == null)
      return false;
   shell = Shell.getInstance();
   settings    = shell.getXpressaSettings();

   // --- Determine if its you ---
   sSIP      = settings.getExtension() + "@" + settings.getSIPRegistryServerHost();
   // Your own address is reduced the same way as the buddy's so that format differences cannot
   // hide a match; a buddy that is this phone is never subscribed.
   sSIP      = simplifySIPAddress(sSIP);
   sBuddySIP = simplifySIPAddress(buddy.getSIPAddress());
   if (sSIP.equals(sBuddySIP))
      return false;

   // --- Message is sent to buddy list ---
   System.out.println("Subscribing to buddy: " + buddy.getCN());
   message = new SUBSCRIBEMessage(buddy.getSIPAddress());
   return message.send();
   }


   /**
    ***  Unsubscribes given buddy to SIP 'state' updates.
    ***
    ***  @param   buddy    Buddy object
    ***
    ***  @return  TRUE  if success
    ***           FALSE if failed
    **/

   public static boolean unsubscribeToBuddy(Buddy buddy)
   {
   SUBSCRIBEMessage  message;

   if (buddy == null)
      return false;

   // --- Message is sent to buddy list ---
   System.out.println("Unsubscribing to buddy: " + buddy.getCN());
   // The second argument, 0, is the zero duration that ends a SIP subscription.
   message = new SUBSCRIBEMessage(buddy.getSIPAddress(), 0);
   return message.send();
   }


   /**
    ***  This message will subscribe to 'state' information associated with
    ***  each buddy in the buddy list.
    **/

   public static void subscribeToBuddies()
   {
   Buddy          buddy;

   for (int iIterator = 0; iIterator < buddies.size(); iIterator++)
      {
      buddy = (Buddy)buddies.elementAt(iIterator);
      subscribeToBuddy(buddy);
      }
   }


   /**
    ***  This message will unsubscribe to 'state' information associated with
    ***  each buddy in the buddy list.
    **/

   public static void unsubscribeToBuddies()
   {
   Buddy          buddy;
   Date           dtNow;
   Date           dtBuddyExp;

   // --- Only unsubscribes if buddy subscription has not yet expired ---
   dtNow = new Date();
   for (int iIterator = 0; iIterator < buddies.size(); iIterator++)
      {
      buddy = (Buddy)buddies.elementAt(iIterator);
      if (buddy == null)
         continue;

      dtBuddyExp = buddy.getExpirationTime();
      // Buddies never subscribed have nothing to cancel.
      if (dtBuddyExp == null)
         continue;

      // Subscriptions already past their expiry are skipped; only live ones are cancelled.
      if (dtNow.after(dtBuddyExp))
         continue;

      unsubscribeToBuddy(buddy);
      }
   dtNow = null;
   }


   /**
    ***  Determines if the given buddy defined by the SIP address is a valid
    ***  buddy in the buddy list.
    ***
    ***  @param    sSIP  SIP Address
    ***
    ***  @return   Buddy object if a buddy, null otherwise
    **/

   public static Buddy isBuddy(String sSIP)
   {
   Buddy buddy;
   if (sSIP == null)
      return null;

   /* ** extract the address ** */
   sSIP = simplifySIPAddress(sSIP);

   /* ** find the buddy address in the buddy list ** */
   for (int iIterator = 0; iIterator < buddies.size(); iIterator++)
      {
      buddy = (Buddy)buddies.elementAt(iIterator);
      // Both sides are simplified, so "bob@host" finds a stored "sip:bob@host:5060" but not
      // "sip:jimbob@host". The first match in list order wins.
      if ((buddy != null) && simplifySIPAddress(buddy.getSIPAddress()).equals(sSIP))
	      return buddy;
      }

   return null;
   }


   /**
    ***  This method normalizes a SIP address.
    ***
    ***  @param   sSIP  SIP Address
    ***
    ***  @return  simplified SIP address if successful, null otherwise.
    **/

   protected static String simplifySIPAddress(String sSIP)
   {
   int iBracketStart, iBracketEnd;
   int iURIIndicatorIndex;
   int iPortIndex;
   String sRelevantPart;

   // sSIP must not be null. Example: "Bob <sip:bob@host:5060>" gives "sip:bob@host:5060" here,
   // "bob@host:5060" after "sip:", and "bob@host" after the port is stripped. A '<' with no '>'
   // after it returns null.
   iBracketStart = sSIP.indexOf('<');
   if (iBracketStart != -1)
      {
      iBracketEnd = sSIP.indexOf('>');
      if (iBracketEnd < iBracketStart)
	      return null;
      sRelevantPart = sSIP.substring(iBracketStart + 1, iBracketEnd);
      }
   else
       sRelevantPart = sSIP;

   iURIIndicatorIndex = sRelevantPart.indexOf("sip:");
   if (iURIIndicatorIndex != -1)
   	  sRelevantPart = sRelevantPart.substring(iURIIndicatorIndex + 4);

   // --- Strip the port ---
   iPortIndex = sRelevantPart.indexOf(':');
   // After "sip:" is removed, the first colon is taken as the start of the port.
   if (iPortIndex != -1)
      sRelevantPart = sRelevantPart.substring(0, iPortIndex);

   return sRelevantPart;
   }


   /**
    ***  This method returns a reference to the buddy list
    ***
    ***  @return buddies
    **/

   protected static Vector getBuddyList()
   {
   // Returns the shared Vector itself, so callers see and affect the live list.
   return buddies;
   }

   } // end class
