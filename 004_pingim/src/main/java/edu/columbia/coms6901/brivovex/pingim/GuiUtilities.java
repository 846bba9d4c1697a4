package edu.columbia.coms6901.brivovex.pingim;

import com.brivovex.xpressa.Application;
import com.brivovex.xpressa.awt.form.MessageBox;
import com.brivovex.xpressa.awt.form.SimpleTextInputForm;

import java.io.PrintStream;
import java.util.Date;

// ------------------------------------------------------------------------

/**
 ***  This set of static methods is used for standard log messages
 ***in a consistent manner.
 **/

public class GuiUtilities extends HelperClass
{

// ---- Variables ----------------------------------------------------------

/** Print stream */
private static PrintStream out =   System.out;


// ---- Methods ------------------------------------------------------------

   /**
    ***  Pops up a message to the user via the GUI.
    ***
    ***  @param  application    Reference to PingIM
    ***  @param  text           Text to display
    **/

   public static void popup(Application application, String text)
   {
   MessageBox msgBox;

   // --- Display message ---
   msgBox = new MessageBox(application, 0);
   msgBox.setTitle("PingIM");
   msgBox.setMessage(text);
   // Blocks until the box is dismissed; the button result is not used.
   msgBox.showModal();
   }


   /**
    ***  Pops up a message to the user via the GUI.
    ***
    ***  @param  application  Reference to ping im application
    ***  @param  text         Text to display
    ***  @param  title        Title of the dialog box
    **/

   public static void popup(Application application, String text, String title)
   {
   MessageBox msgBox;
   // --- Display message ---
   msgBox = new MessageBox(application, 0);
   msgBox.setTitle(title);
   msgBox.setMessage(text);
   msgBox.showModal();
   }


   /**
    ***  Reads input from the user via the GUI.
    ***
    ***  @param application     Reference to PingIM
    ***  @param title           Title of the input request
    ***  @param instructions    Instructions to the user
    ***  @param mode            Mode (capitalization)
    ***  @param defaultValue    Default value <if defined>
    **/

   public static String readLine(Application application, String title, String instructions, int mode, String defaultValue)
   {
   int iChoice;
   SimpleTextInputForm  input;
   MessageBox           msgBox;
   String               sOutput;

   /* ** use a window ** */
   input = new SimpleTextInputForm(application, title);
   input.setInstructions(instructions);
   input.setMode(mode);
   input.setText(defaultValue);
   // Only result 1 takes the typed text; any other result falls back to the default.
   iChoice = input.showModal();

   /* ** get the results ** */
   switch (iChoice)
      {
      case 1:
         sOutput = input.getText();
         break;

      default:
         msgBox = new MessageBox(application, 0);
         msgBox.setMessage("Using default value of " + defaultValue);
         sOutput = defaultValue;
         // A null default becomes "", so this overload never returns null.
         if (sOutput == null)
            sOutput = "";
         msgBox.showModal();
         msgBox = null;
         break;
      } // end switch

   input = null;
   return sOutput;
   }


   /**
    ***  This method is similar to readLine with the exception that any input
    ***  is required.  If no input is entered, this method will continue to
    ***  loop until valid input is obtained.
    ***
    ***  @param application     Reference to PingIM
    ***  @param title           Title of the input request
    ***  @param instructions    Instructions to the user
    ***  @param mode            Mode (capitalization)
    ***  @param defaultValue    Default value <if defined>
    ***
    ***  @return  String input from the user (not blank)
    **/

   public static String readLineReq(Application application, String title, String instructions, int mode, String defaultValue)
   {
   int iChoice;
   boolean bValid;
   SimpleTextInputForm  input;
   String               sOutput;
   bValid = false;
   sOutput = null;

   // Cancelling with a blank default just reopens the form; the only way out is non-blank text.
   while (!bValid)
      {
      /* ** use a window ** */
      input = new SimpleTextInputForm(application, title);
      input.setInstructions(instructions);
      input.setMode(mode);
      input.setText(defaultValue);
      iChoice = input.showModal();

      /* ** get the results ** */
      switch (iChoice)
         {
         case 1:
            sOutput = input.getText();
            break;

         // Unlike readLine, no notice is shown here; the default is simply checked and the form
         // reopens if it is blank.
         default:
            sOutput = defaultValue;
            if (sOutput == null)
               sOutput = "";
            break;
         } // end switch

      input = null;

      /* ** check to see if something entered ** */
      if ((sOutput.trim()).length() > 0)
         bValid = true;
      } // end while

   // The text is returned untrimmed; trimming is used only to decide whether anything was entered.
   return sOutput;
   }


   /**
    ***  Reads input from the user via the GUI.
    ***
    ***  @param application     Reference to PingIM
    ***  @param title           Title of the input request
    ***  @param instructions    Instructions to the user
    ***  @param mode            Mode (capitalization)
    ***
    ***  @return  String input from the user (NULL if nothing entered).
    **/

   public static String readLine(Application application, String title, String instructions, int mode)
   {
   int iChoice;
   SimpleTextInputForm  input;
   String               sOutput;

   /* ** use a window ** */
   input = new SimpleTextInputForm(application, title);
   input.setInstructions(instructions);
   input.setMode(mode);
   iChoice = input.showModal();

   /* ** get the results ** */
   switch (iChoice)
      {
      case 1:
         sOutput = input.getText();
         break;

      // Returning null lets callers tell a cancel apart from an empty entry.
      default:
         sOutput = null;
         break;
      } // end switch

   /* ** Garbage collect ** */
   input = null;
   return sOutput;
   }


   /**
    ***  Logs a status message out to STDOUT.
    ***
    ***  @param message   Message to display
    **/

   public static void consoleLog(String message)
   {
   String sDate;
   sDate = (new Date()).toString();
   // The line reads "<Date.toString()> [PINGIM] <message>".
   out.println(sDate + " [PINGIM] " + message);
   }


   /**
    ***  This method returns the print stream
    ***
    ***  @return PrintStream
    **/

   public static PrintStream getPrintStream()
   {
   return out;
   }

   /**
   ***  Pops up an Error message to the user with a corresponding exception
   ***
   ***  @param  application  Reference to Ping IM application
   ***  @param  text         Text to display
   ***  @param  e            Exception to display (may be null)
   **/

   public static void printError(Application application, String text, Exception e)
   {
   // With no exception, only the given text is shown and nothing is printed to stderr.
   if (e != null)
      {
      System.err.println("Exception caught: " + e.toString());
      e.printStackTrace();

      /* ** Display the message ** */
      GuiUtilities.popup(application, text + "\n\nError:\n" + e.toString(), "An Error has Occurred");
      }
   else
      GuiUtilities.popup(application, text, "An Error has Occurred");
   }


   /**
    ***  Pops up a standard Error message to the user and uses the
    ***  exception as the body.
    ***
    ***  @param  application  Reference to Ping IM application
    ***  @param  e            Exception to display
    **/

   public static void printError(Application application, Exception e)
   {
   // e must not be null here, unlike the three-argument overload.
   System.err.println("Exception caught: " + e.toString());
   e.printStackTrace();
   GuiUtilities.popup(application, e.toString(), "An Error has Occurred");
   }


   /**
    ***  Pops up a standard Error message to the user and uses
    ***  the given string as the body.
    ***
    ***  @param  application  Reference to Ping IM application
    ***  @param  sText        Text to display
    **/

   public static void printError(Application application, String sText)
   {
   GuiUtilities.popup(application, sText, "An Error has Occurred");
   }


   /**
    ***  Prints a confirmation message.
    ***
    ***  @param  application  Reference to PingIM
    ***  @param  title        Title of the input request
    ***  @param  text         Message body
    ***
    ***  @return  TRUE if accepted, FALSE otherwise
    **/

   public static boolean printConfirmation(Application application,
   	  	  	  	  	  	  	  	  	  	     String title, String text)
   {
   int            iButton;
   MessageBox     msgBox;

   // --- Display message ---
   msgBox = new MessageBox(application, 0);
   msgBox.setTitle(title);
   msgBox.setMessage(text);
   msgBox.setButton(1, "Accept", "Accept");
   msgBox.setButton(2, "Cancel", "Cancel");
   iButton = msgBox.showModal();

   // Only the two buttons set above give a definite answer; any other result counts as a refusal.
   switch (iButton)
      {
   	  case 1 :
   	     return true;
   	  case 2 :
   	     return false;
   	  }
   return false;
   }


   /**
    ***  Prints a choice message.
    ***
    ***  @param  application  Reference to PingIM
    ***  @param  title        Title of the input request
    ***  @param  text         Message body
    ***  @param  option1      First button option
    ***  @param  option2      Second button option
    ***
    ***  @return  TRUE for first option, FALSE for second option
    **/

   public static boolean printChoice(Application application, String title,
   	  	  	  	  	  	  	  	  	  	  	 String text, String option1, String option2)
   {
   int iButton;
   MessageBox msgBox;

   // --- Display message ---
   msgBox = new MessageBox(application, 0);
   msgBox.setTitle(title);
   msgBox.setMessage(text);
   // The buttons sit at positions 0 and 2, and these are the values the loop below checks.
   msgBox.setButton(0, option1, "1");
   msgBox.setButton(2, option2, "2");

   // --- Repeat until one of the two options is chosen ---
   while(true)
      {
   	  // Any result other than 0 or 2 shows the box again, so it cannot be closed without a choice.
   	  iButton = msgBox.showModal();
   	  switch (iButton)
   	     {
   	     case 0 :
   	        return true;
   	     case 2 :
   	        return false;
   	     }
   	  } // end while
   }

   } // end class
