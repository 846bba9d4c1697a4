package edu.columbia.coms6901.brivovex.pingim;

import com.brivovex.stapi.PAddress;
import com.brivovex.stapi.PCall;

import java.util.Calendar;
import java.util.Date;

// ------------------------------------------------------------------------

/**
 ***  This class is used to represent a buddy.
 ***  This class includes accessor methods required for additional
 ***  services like subscriptions from other classes.
 **/

public class Buddy
{

// ---- Constants ----------------------------------------------------------

/** Buddy types */
public static final int BRIVOVEX_BUDDY      = 1;
public static final int X10_BUDDY          = 2;
public static final int ADDRESSBOOK_BUDDY  = 3;

/**
 * These values are the keys for getStateString and getStateSymbol; any other number falls to their
 * default branches.
 */
public static final int STATE_UNKNOWN         = 1;
public static final int STATE_PRESENT         = 2;
public static final int STATE_AWAY            = 3;
public static final int STATE_BUSY            = 4;
public static final int STATE_BUSY_WORKING    = 5;
public static final int STATE_DO_NOT_DISTURB  = 6;
public static final int STATE_UNAVAILABLE     = 7;
public static final int STATE_X10             = 8;

// ---- Variables ----------------------------------------------------------

/** Distinguished name */
private String  sDistinguishedName;
/** SIP address of the buddy */
private String  sipAddress;
/** Common name */
private String  sCommonName;
/** Surname */
private String  sSurname;
/** Buddy Type */
private int     iBuddyType;
/** Buddy description (if defined) */
private String  sDescription;
/** State of the buddy (from remote state) */
private int     iBuddyState;
/** Current notify sequence number */
private int     iNotifySeqNum;
/** Expiration time for the buddy subscription */
private Date    dtExpires;
/** Name of the device controlled by the X10 buddy */
private String  sDeviceName;

// ---- Constructor --------------------------------------------------------

   /**
    ***  Constructs a new buddy (SIP ID)
    ***
    ***  @param buddy    Complete distinguished name
    **/

   public Buddy(String buddy, String sip, String cn, int type)
   {
   sDistinguishedName = buddy;
   this.sipAddress = sip;
   this.sCommonName = cn;
   iBuddyType = type;
   sDescription = null;
   sDeviceName  = null;

   // X10 buddies start in STATE_X10 because they report a device, not presence; all other types
   // start unknown until setState is called.
   if (iBuddyType == X10_BUDDY)
      iBuddyState = STATE_X10;
   else
      iBuddyState = STATE_UNKNOWN;

   // A null expiry means no live subscription; ExpirationThread subscribes any Brivovex buddy whose
   // expiry is null.
   dtExpires = null; // never expire
   }


   /**
    ***  Constructs a new buddy (SIP ID) with a description
    ***
    ***  @param buddy         Complete distinguished name
    ***  @param description   Buddy's description (if applicable)
    **/

   public Buddy(String buddy, String sip, String cn, int type, String description)
   {
   sDistinguishedName = buddy;
   this.sipAddress = sip;
   this.sCommonName = cn;
   iBuddyType = type;
   sDescription = description;
   sDeviceName  = null;

   if (iBuddyType == X10_BUDDY)
      iBuddyState = STATE_X10;
   else
      iBuddyState = STATE_UNKNOWN;

   dtExpires = null; // never expire
   }

// ----   Accessor Methods ---------------------------------------------------

   /**
    ***  Sets the Surname of this Buddy
    ***
    ***  @param sString Surname
    **/

   public void setSurname(String sString)
   {
   sSurname = sString;
   }


   /**
    ***  Returns the surname of this buddy
    ***
    ***  @return   Surname
    **/

   public String getSurname()
   {
   return sSurname;
   }


   /**
    ***  Sets the NAME of the X10 device that this buddy controls.
    ***
    ***  @param sDevice Device name
    **/

   public void setDeviceName(String sDevice)
   {
   sDeviceName = sDevice;
   // Naming a device forces the X10 state whatever the buddy type, replacing any presence state.
   iBuddyState = STATE_X10;
   }


   /**
    ***  Returns the buddy type (BRIVOVEX, X10 or ADDRESSBOOK)
    ***
    ***  @return A buddy type integer
    **/

   public int getBuddyType()
   {
   return iBuddyType;
   }


   /**
    ***  Returns the buddy's SIP address
    ***
    ***  @return SIP Address
    **/

   public String getSIPAddress()
   {
   return sipAddress;
   }


   /**
    ***  Returns the buddy's distinguished name
    ***
    ***  @return distinguished name
    **/

   public String getDN()
   {
   return sDistinguishedName;
   }


   /**
    ***  Returns the buddy's CN
    ***
    ***  @return CN
    **/

   public String getCN()
   {
   return sCommonName;
   }


   /**
    ***  Returns the buddy's desciption
    ***
    ***  @return description
    **/

   public String getDescription()
   {
   return sDescription;
   }


   /**
    ***  Returns the buddy's device name
    ***
    ***  @return device name or null
    **/

   public String getDeviceName()
   {
   // The name is reported only for X10-type buddies; a name set on another type is kept but read
   // back as null.
   if (iBuddyType != X10_BUDDY)
      return null;
   return sDeviceName;
   }


   /**
    ***  Sets the buddy's state.
    ***
    ***  @param  iState STATE
    **/

   public void setState(int iState)
   {
   iBuddyState = iState;
   }


   /**
    ***  Returns the buddy's device state.
    ***
    ***  @return buddy's state (from constants)
    **/

   public int getState()
   {
   return iBuddyState;
   }


   /**
    ***  Returns the string representation of a given state
    ***
    ***  @param  iState STATE (from constants)
    ***
    ***  @return String representation of the given state
    **/

   public static String getStateString(int iState)
   {
   // STATE_UNKNOWN and any value outside the constants both map to "Unknown".
   switch (iState)
      {
      case STATE_PRESENT :
         return "Available";

      case STATE_AWAY :
         return "Away";

      case STATE_BUSY :
         return "Busy";

      case STATE_BUSY_WORKING :
         return "Occupied";

      case STATE_DO_NOT_DISTURB :
         return "Do not disturb";

      case STATE_UNAVAILABLE :
         return "Not Available";

      case STATE_X10 :
         return "X10 Device";

      case STATE_UNKNOWN :
      default :
         return "Unknown";
      } // end switch
   }


   /**
    ***  Returns the string representation of the buddy's device state.
    ***
    ***  @return String representation of the buddy's state
    **/

   public String getStateString()
   {
   return getStateString(iBuddyState);
   }


   /**
    ***  Gets the symbol of this buddy.  For friends, their state is
    ***  offline by default.
    **/

   protected char getStateSymbol()
   {
   // Unknown and unrecognised states share 'O'; the two busy states share 'B', and do-not-disturb
   // and unavailable share 'U'.
   switch (iBuddyState)
      {
      case STATE_PRESENT :
         return('+');

      case STATE_UNKNOWN :
      default :
         return('O');

      case STATE_AWAY :
         return('A');

      case STATE_BUSY :
      case STATE_BUSY_WORKING :
         return('B');

      case STATE_DO_NOT_DISTURB :
      case STATE_UNAVAILABLE :
         return('U');

      case STATE_X10 :
         return('X');
      }
   }


   /**
    ***  Resets the expiration time for this buddy [Subscription only]
    ***
    ***  @param  iSeconds  Number of seconds for the expiration time
    ***
    ***  @return TRUE  if updated
    ***          FALSE if not updated (an error occurred)
    **/

   protected boolean setExpirationTime(int iSeconds)
   {
   Calendar   cal;
   Date       dtExpireTime;

   // --- Determine the new expiration period ---
   cal = Calendar.getInstance();
   // For example, 3600 gives a time one hour from now; zero or a negative value gives a time that
   // is already due, so the next check treats it as expired.
   cal.add(Calendar.SECOND, iSeconds);
   dtExpireTime = cal.getTime();
   // The new time is kept locally before the LDAP update, so it stays in place even when that
   // update fails and false is returned.
   dtExpires    = dtExpireTime;

   // --- Synchronize via LDAP ---
   if (!LDAPHandler.setBuddyExpirationTime(this, dtExpireTime))
      return false;
   return true;
   }


   /**
    ***  Removes the expiration time for the buddy based on subscriptions
    **/

   protected void resetExpirationTime()
   {
   dtExpires = null;
   }


   /**
    ***  Returns the expiration time for the buddy based on subscriptions
    **/

   public Date getExpirationTime()
   {
   return dtExpires;
   }

// ---- Methods ------------------------------------------------------------

   /**
    ***  Displays the status of this buddy along with the SIP address
    ***  [used when displaying the presence list for a friend]
    **/

   public void displayBuddyInfo(PingIM application)
   {
   String sMessage;

   if (application == null)
      return;

   // --- Display information ---
   sMessage = "Buddy Information:\n" + getCN() + "\n\n";
   // The description is added as is; any line break before the status line must come from the
   // description.
   if (getDescription() != null)
      sMessage = sMessage + getDescription();
   sMessage = sMessage + "Status: " + getStateString() + "\n";
   sMessage = sMessage + "SIP Address:\n" + getSIPAddress();
   GuiUtilities.popup(application, sMessage, "Buddy Information");
   }


   /**
    ***  This method sends an outgoing SIP INVITE message with this buddies
    ***  SIP address to this phone.
    ***
    ***  @param application    Reference to the application instance
    **/

   public void call(PingIM application)
   {
   PAddress address;
   address=new PAddress(getSIPAddress());
   try
      {
      // Any exception from creating or connecting the call is shown to the user instead of
      // propagating.
      PCall call=PCall.createCall();
      call.connect(address);
      }
   catch (Exception e)
      {
      GuiUtilities.printError(application, e);
      }
   }


   /**
    ***  This message transmits an X10 switch message to a given X10
    ***  device as defined in the DO Protocol.
    ***
    ***  @param   iAction  ON/OFF (defined in DOMessage class)
    **/

   private void sendX10Command(int iAction)
   {
   DOMessage doMessage;
   // The device name comes through getDeviceName, which yields null unless this is an X10 buddy.
   doMessage = new DOMessage(getSIPAddress(), getDeviceName(), iAction);
   doMessage.send();
   doMessage = null;
   }


   /**
    ***  This method sends an outgoing DO Protocol message that switches the
    ***  X10 device this buddy controls to an ON state.
    **/

   public void activateX10()
   {
   // ON and OFF are the only actions DOMessage accepts; any other value leaves the message
   // invalid.
   sendX10Command(DOMessage.ON);
   }


   /**
    ***  This method sends an outgoing DO Protocol message that switches the
    ***  X10 device this buddy controls to an OFF state.
    **/

   public void deactivateX10()
   {
   sendX10Command(DOMessage.OFF);
   }

   } // end class
