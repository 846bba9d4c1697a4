package edu.columbia.coms6901.brivovex.pingim;

import com.brivovex.sip.SipRequest;
import com.brivovex.xpressa.sys.Shell;
import com.brivovex.xpressa.sys.XpressaSettings;

import java.util.Date;

// ------------------------------------------------------------------------

/**
 ***  This class represents the X10 protocol DO message building.
 **/

public class DOMessage extends SIPMessage
{

// ---- Constants ----------------------------------------------------------

public static final int    ON         =  10;
/**
 * Only these two values build a message body; setHeaders rejects every other action.
 */
public static final int    OFF        =  20;

// ---- Variables ----------------------------------------------------------

/** Settings of the Xpressa phone */
private XpressaSettings settings;

// ---- Constructors -------------------------------------------------------

   /**
    ***  Constructs an X10 DO protocol based SIP message.  If an
    ***  invalid action is specified, the message will be invalid.
    ***
    ***  @param sForeignSipAddress   SIP address to send to
    ***  @param sDeviceName          Device name
    ***  @param iAction              ON/OFF
    **/

   public DOMessage(String sForeignSipAddress, String sDeviceName, int iAction)
   {
   Shell shell;

   // --- Instantiate the SIP Message ---
   this.sipRequest = new SipRequest();

   // Settings are fetched before setHeaders, which reads them for From, Contact and Call-ID.
   shell = Shell.getInstance();
   settings    = shell.getXpressaSettings();

   // --- Construct the message ---
   if (setHeaders(sForeignSipAddress, sDeviceName, iAction) == true)
      this.bValidity = true;
   // This line is logged whether or not the message is valid.
   GuiUtilities.consoleLog("Created DO Message");
   }

// ---- Methods ------------------------------------------------------------

   /**
    ***  This method creates a DO message with a defined foreign
    ***  SIP address and message content
    ***
    ***  @param sForeignSipAddress   SIP address to send to
    ***  @param sDeviceName          Device name
    ***  @param iAction              ON/OFF
    ***
    ***  @return TRUE if valid, FALSE otherwise.
    **/

   private boolean setHeaders(String sForeignSipAddress, String sDeviceName, int iAction)
   {
   String   sRegisteredName;
   String   sCallID;
   String   sContent;
   byte     bytes[];

   /* **  Registered (from) address ** */
   if ((settings.getSIPRegistryServerHost() == null) ||
       (settings.getSIPRegistryServerHost().equals("")) == true)
      sRegisteredName = "sip:" + settings.getExtension() + "@" + settings.getExternalIPAddress();
   else
      sRegisteredName = "sip:" + settings.getExtension() + "@" + settings.getSIPRegistryServerHost();

   /* ** Generate the Call-ID ** */
   sCallID = randomNumberGenerator.nextInt() + "@" + settings.getExternalIPAddress();

   /* **  Create the request object ** */
   if (sForeignSipAddress.indexOf("sip:") == -1)
      sForeignSipAddress = "sip:" + sForeignSipAddress;
   // The target gets a "sip:" prefix when it lacks one, so the DO request line and To carry the
   // same full URI.
   sipRequest.setRequestHeader("DO", sForeignSipAddress);
   sipRequest.setHeaderFieldValue("To", sForeignSipAddress);
   // From and Contact use the registry host, or the external IP when no registry host is set.
   sipRequest.setHeaderFieldValue("From", sRegisteredName);
   // The Call-ID is a random int, which may be negative, joined to the external IP with '@'.
   sipRequest.setHeaderFieldValue("Call-Id", sCallID);
   // Each DO message is a single request, so its sequence number is always 1.
   sipRequest.setHeaderFieldValue("CSeq", "1 DO");
   sipRequest.setHeaderFieldValue("Contact", sRegisteredName);
   sipRequest.setHeaderFieldValue("Priority", "normal");
   sipRequest.setHeaderFieldValue("Expires", "3600");
   sipRequest.setHeaderFieldValue("Date", toDateHeader(new Date()));
   sipRequest.setHeaderFieldValue("Content-Type", "application/dmp");

   /* ** Generate the content ** */
   switch (iAction)
      {
      case ON :
         sContent = "<?xml version=\"1.0\"?>\n";
         sContent = sContent + "<DMPAction>\n";
         sContent = sContent + "<Device>" + sDeviceName + "</Device>\n";
         sContent = sContent + "<Control>\n";
         sContent = sContent + "<Action>turn " + sDeviceName + " on</Action>\n";
         sContent = sContent + "</Control>\n";
         sContent = sContent + "</DMPAction>\n";
         break;

      case OFF :
         sContent = "<?xml version=\"1.0\"?>\n";
         sContent = sContent + "<DMPAction>\n";
         sContent = sContent + "<Device>" + sDeviceName + "</Device>\n";
         sContent = sContent + "<Control>\n";
         sContent = sContent + "<Action>turn " + sDeviceName + " off</Action>\n";
         sContent = sContent + "</Control>\n";
         sContent = sContent + "</DMPAction>\n";
         break;

      // Returns before Content-Length and the body are set, so an invalid message has neither.
      default :
         this.bValidity = false;
         return false;
      } // end switch

   /* ** content length ** */
   sipRequest.setHeaderFieldValue("Content-Length", "" + sContent.getBytes().length);

   // --- Generate the message content ---
   bytes = sContent.getBytes();
   // The body is the default-charset bytes of the content, which Content-Length counts.
   sipRequest.setBody(bytes);
   return true;
   }

   } // end class
