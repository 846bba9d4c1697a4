package edu.columbia.coms6901.brivovex.pingim;

import com.brivovex.xpressa.awt.event.PActionEvent;
import com.brivovex.xpressa.awt.event.PActionListener;
import com.brivovex.xpressa.awt.form.SimpleListForm;
import com.brivovex.xpressa.awt.form.SimpleTextForm;

// ------------------------------------------------------------------------

/**
 ***  This is an implementation of the PActionListener interface
 ***  defined in the Java API.
 ***  This class determines what the menu item selection entails.
 **/

public class ActionListener implements PActionListener
{

// ---- Constants ----------------------------------------------------------

private static final int SIMPLETEXTFORM = 1;
private static final int SIMPLELISTFORM = 2;

// ---- Variables ----------------------------------------------------------

/** String state of the action */
private String sState;

/** SimpleTextForm */
private SimpleTextForm formText;

/** SimpleListForm */
private SimpleListForm formList;

/** Integer determining the classtype of the form */
private int iFormType;

// ---- Constructor --------------------------------------------------------

   /**
    ***  Constructs the Action event with a SimpleTextForm object
    ***
    ***  @param form A SimpleTextForm object
    **/

   public ActionListener(SimpleTextForm form)
   {
   iFormType = 0;
   sState = null;
   formText = form;
   // The type tag is set last and names the only form field assigned, so actionEvent closes just
   // that form and the other form field stays null.
   iFormType = SIMPLETEXTFORM;
   }


   /**
    ***  Constructs the Action event with a SimpleListForm object
    ***
    ***  @param form A SimpleListForm object
    **/

   public ActionListener(SimpleListForm form)
   {
   iFormType = 0;
   sState = null;
   formList = form;
   iFormType = SIMPLELISTFORM;
   }

// ---- Methods ------------------------------------------------------------

   /**
    ***  determines which option the user selected and sets the
    ***  internal variable sState to a string representation of the object
    ***  we'll check against later.
    ***
    ***  @param event The Phone GUI form event
    ***
    ***
    ***  @see PActionEvent
    **/

   public void actionEvent(PActionEvent event)
   {
   if (event == null)
      return;

   // The command is stored before the form is closed, so a caller reading getLastAction after the
   // modal form returns sees this selection.
   sState = event.getActionCommand();

   // Every constructor sets one of the two constants, so exactly one branch runs and closes the
   // form this listener was built for.
   switch (iFormType)
      {
      case SIMPLETEXTFORM :
         formText.closeForm();
         break;
      case SIMPLELISTFORM :
         formList.closeForm();
      } // end switch
   }


   /**
    ***  Returns the last selected action.
    ***
    ***  @return A string representation of the last selected action
    ***          or null if undefined.
    **/

   public String getLastAction()
   {
   // Stays null until the first non-null event arrives; a null event leaves the previous value
   // untouched.
   return sState;
   }


   /**
    ***  Returns the index of the last selected item.  Applicable only
    ***  in Simple List forms.
    ***
    ***  @return An integer representation of the index of the last
    ***          selected item.
    ***          Returns -1 if undefined.
    **/

   public int getSelectedIndex()
   {
   // A listener built from a text form never gets formList, so -1 then means that no list index
   // applies.
   if (formList == null)
      return -1;

   return formList.getSelectedIndex();
   }

   } // end class
