/*
 * Lets the user edit the phonebook directory-search settings: server name, port, search root,
 * maximum hits, an authenticate flag, username and password. The constructor must run
 * initComponents, layoutComponents and initMenubar in that order, because layout and menus use the
 * components the first step creates. Callers fill the fields through the setters and read them
 * back through the getters, which parse port and max hits with fallback defaults. The OK and
 * Cancel items send their command strings to icCommandDispatcher, which closes the form with OK or
 * CANCEL. A text listener on each of the six text fields records that a value was edited.
 */
package com.brivovex.xpressa.app.phonebook;

import com.brivovex.xpressa.Application;
import com.brivovex.xpressa.awt.PActionItem;
import com.brivovex.xpressa.awt.PBottomButtonBar;
import com.brivovex.xpressa.awt.PCheckbox;
import com.brivovex.xpressa.awt.PCommandBar;
import com.brivovex.xpressa.awt.PContainer;
import com.brivovex.xpressa.awt.PLabel;
import com.brivovex.xpressa.awt.PMenuComponent;
import com.brivovex.xpressa.awt.PScrollableComponentContainer;
import com.brivovex.xpressa.awt.PTextField;
import com.brivovex.xpressa.awt.TextFieldActionEventAdapter;
import com.brivovex.xpressa.awt.event.PActionEvent;
import com.brivovex.xpressa.awt.event.PActionListener;
import com.brivovex.xpressa.awt.event.PItemEvent;
import com.brivovex.xpressa.awt.event.PItemListener;
import com.brivovex.xpressa.awt.event.PTextEvent;
import com.brivovex.xpressa.awt.event.PTextListener;
import com.brivovex.xpressa.awt.form.PApplicationForm;
import com.brivovex.xpressa.awt.form.SimpleTextForm;

import java.awt.Container;
import java.awt.Insets;

/**
 * Form for editing the phonebook search (LDAP) server settings.
 */

public class ConfigForm extends PApplicationForm {

    /**
     * Result codes passed to closeForm by onOK and onCancel; a caller compares the form's result
     * against these.
     */
    public static final int OK = 1;
    public static final int CANCEL = 0;

    /**
     * Scrollable container holding the seven input components, added by initComponents.
     */
    protected PScrollableComponentContainer m_contDialogue;
    /**
     * Command bar that is handed to the TextFieldActionEventAdapter, which populates it with
     * commands for the registered text fields.
     */
    private PCommandBar m_cbActions;

    private PTextField m_tfServerName;
    private PTextField m_tfPortNumber;
    private PTextField m_tfSearchRoot;
    private PTextField m_tfMaxHits;

    private PTextField m_tfUsername;
    private PTextField m_tfPassword;

    private PCheckbox m_chkAuthenticate;

    /**
     * Set to true by icTextListener whenever text changes in any of the six text fields. The
     * checkbox has no listener attached, so toggling it leaves this flag unchanged.
     */
    boolean m_bMadeChanges = false;

    private TextFieldActionEventAdapter m_textfieldAdapter;

    /**
     * Command dispatcher. Serves as the non-GUI controller   
     */
    protected icCommandDispatcher m_dispatcher = new icCommandDispatcher();



    /**
     * The order of these steps matters: the strings file must be set before any getString call,
     * and components must exist before they are laid out.
     */
    public ConfigForm(Application application) {


       super(application, "Config");

       // Every getString lookup below resolves against this resource file, including the field
       // labels and the help text.
       setStringResourcesFile("ConfigForm.properties");

       // Set Form title ...
       setTitle("Phonebook Search");

       // Set the Form icon ...
       setIcon(getImage("imgPhonebookIcon"));

       // init GUI components but don't lay them out yet ...
       initComponents();
       
       // Uses m_cbActions and m_contDialogue, so it must follow initComponents.
       layoutComponents();

       initMenubar();

        // The help text and its title come from the resource file loaded above.
        setHelpText(getString("preference_searchprov"), getString("preference_search_title"));

        
    }

   // Utility method 
    protected void displayErrorForm(String errMsg)   {
        // Shown modally, so the caller blocks until the user dismisses the error.
        SimpleTextForm form = new SimpleTextForm(getApplication(),"Error");
        form.setText(errMsg);
        form.showModal();
    }    


    public boolean getAuthenticate() {
        return m_chkAuthenticate.getState();
    }

    /**
     * Falls back to 100 when the field is empty or does not parse, so "abc" yields 100. A typed
     * "250" is returned unclamped, because only setMaxHits enforces the 32–100 range.
     */
    public int getMaxHits() {

        int maxhits = 100; // default

        String thits = m_tfMaxHits.getText();
        if (thits != null && thits.length() > 0) {
           try {
               maxhits = Integer.parseInt(thits);
           } catch (NumberFormatException e) {
               // The parse failure is only printed; the default stays in maxhits.
               e.printStackTrace();
           }
        }
        return maxhits;
    }

    public String getPassword() {
        return m_tfPassword.getText(); 
    }

    /**
     * Falls back to 389 when the field is empty or not a number. No range check is made, so "0" or
     * "70000" is returned as typed.
     */
    public int getPortNumber() {

        int portNum = 389; // default

        String tport = m_tfPortNumber.getText();
        if (tport != null && tport.length() > 0) {
           try {
               portNum = Integer.parseInt(tport);
           } catch (NumberFormatException e) {
               e.printStackTrace();
           }
        }
        return portNum;
    }

    public String getSearchRoot() {
        return m_tfSearchRoot.getText();
    }

    public String getServerName() {
        return m_tfServerName.getText();
    }

    public String getUsername() {
        return m_tfUsername.getText();
    }

    /**
     * Initialize display components here (don't lay out components here)
     */

    protected void initComponents() {

        // The bounds set here are overwritten in layoutComponents, where x becomes 28; the later
        // values are the ones in effect.
        m_contDialogue = new PScrollableComponentContainer(
                    4, 1024);
        m_contDialogue.setBounds(30, 2, 129, 104);

        m_cbActions = new PCommandBar();
        m_cbActions.setBounds( 0, 0, 160, 108);


                m_tfServerName = new PTextField("");
        m_tfServerName.setLabel(getString("lblServerName"),
                                  4097);
        m_tfServerName.setAlphanumericMode(true);
            m_tfServerName.addTextListener(new icTextListener());

                m_tfPortNumber = new PTextField(6);
        m_tfPortNumber.setLabel(getString("lblPortNumber"),
                                  4097);
        // Alphanumeric mode is off only for the port and max-hits fields, the two values the
        // getters parse as integers.
        m_tfPortNumber.setAlphanumericMode(false);
            m_tfPortNumber.addTextListener(new icTextListener());

            m_tfSearchRoot = new PTextField("");
        m_tfSearchRoot.setLabel(getString("lblSearchRoot"),
                                  4097);
        m_tfSearchRoot.setAlphanumericMode(true);
            m_tfSearchRoot.addTextListener(new icTextListener());

            m_tfMaxHits = new PTextField(6);
        m_tfMaxHits.setLabel(getString("lblMaxHits"),
                                  4097);
        m_tfMaxHits.setAlphanumericMode(false);
            m_tfMaxHits.addTextListener(new icTextListener());

            // No item listener is added to this checkbox, so only its state, read by
            // getAuthenticate, matters.
            m_chkAuthenticate = new PCheckbox(getString("lblAuthenticate"),
                                  false);

            m_tfUsername = new PTextField("");
        m_tfUsername.setLabel(getString("lblUsername"),
                                  4097);
        m_tfUsername.setAlphanumericMode(true);
            m_tfUsername.addTextListener(new icTextListener());

            m_tfPassword = new PTextField("");
        m_tfPassword.setLabel(getString("lblPassword"),
                                  4097);
        m_tfPassword.setAlphanumericMode(true);
            m_tfPassword.addTextListener(new icTextListener());

         // The adapter is built on the command bar and populated before any text field is
         // registered with it.
         m_textfieldAdapter = new TextFieldActionEventAdapter( m_cbActions );
        m_textfieldAdapter.populateCommandbar();

        // The boolean passed for each field matches its alphanumeric mode: true for the four text
        // fields and false for port and max hits.
        m_textfieldAdapter.addTextfield( m_tfServerName, true);
        m_textfieldAdapter.addTextfield(m_tfPortNumber, false);
        m_textfieldAdapter.addTextfield(m_tfSearchRoot, true);
        m_textfieldAdapter.addTextfield(m_tfMaxHits, false);
        m_textfieldAdapter.addTextfield(m_tfUsername, true);
        m_textfieldAdapter.addTextfield(m_tfPassword, true);


        // The components are added in this order: server, port, search root, max hits, checkbox,
        // username, password.
        m_contDialogue.addComponent(m_tfServerName);
            m_contDialogue.addComponent(m_tfPortNumber);
            m_contDialogue.addComponent(m_tfSearchRoot);
            m_contDialogue.addComponent(m_tfMaxHits);
            m_contDialogue.addComponent(m_chkAuthenticate);
            m_contDialogue.addComponent(m_tfUsername);
            m_contDialogue.addComponent(m_tfPassword);

    }

    /**
     * Adds the OK and Cancel actions to the button bar and the left menu.
     */
    protected void initMenubar(){
    
        // Each PActionItem is put both in a bottom-bar slot and in the left menu, so both places
        // send the same command to m_dispatcher.
        PBottomButtonBar buttonbar = getBottomButtonBar();
        PMenuComponent   menu      = getLeftMenuComponent();
        PActionItem item;
        
        // This command string must equal icCommandDispatcher.ACTION_OK; otherwise OK would fall
        // through the dispatcher and do nothing.
        item = new PActionItem(new PLabel("OK"),
                               "Accept new configuration",
                                m_dispatcher, "action_search");
        // OK occupies bar slot 2 and Cancel slot 1.
        buttonbar.setItem(2, item);
        menu.addItem(item);
        
        item = new PActionItem(new PLabel("Cancel"),
                               "Exit config",
                                m_dispatcher, "action_cancel");
        buttonbar.setItem(1, item);
        menu.addItem(item);
        
	}
    
    /**
     * Lay out GUI components on screen
     */
    
    protected void layoutComponents() {

        // With a null layout the absolute bounds below are the only positioning. The command bar
        // spans the full 160×108 area, and the dialogue sits over it starting at x=28.
        Container container=new PContainer();
        container.setLayout(null);

        m_cbActions.setBounds( 0, 0, 160, 108);
        container.add(m_cbActions);

        m_contDialogue.setBounds( 28, 2, 129, 104);
        container.add(m_contDialogue);

        addToDisplayPanel(container,new Insets(0,0,0,0));

    }

    protected void onCancel(){
        // CANCEL is 0, so the form closes with that result.
        closeForm(CANCEL);
    }

    protected void onOK(){
        // OK is 1.
        closeForm(OK);
    }

    public void setAuthenticate(boolean bAuthenticate) {
         m_chkAuthenticate.setState(bAuthenticate);
    }

    /**
     * Clamps the value into 32–100 before display: 10 shows "32", 500 shows "100", and 50 shows
     * "50".
     */
    public void setMaxHits(int maxhits) {
        if (maxhits < 32) {
           maxhits = 32;
        }

        if (maxhits > 100) {
            maxhits = 100;
        }

        m_tfMaxHits.setText(Integer.toString(maxhits));
    }
    public void setPassword(String password) {
         m_tfPassword.setText(password);
    }

    /**
     * Written as typed, with no range check, unlike setMaxHits.
     */
    public void setPortNumber(int portNum) {

        m_tfPortNumber.setText(Integer.toString(portNum));
    }

    public void setSearchRoot(String rootDir) {

        m_tfSearchRoot.setText(rootDir);
    }

    public void setServerName(String serverName) {

        m_tfServerName.setText(serverName);
    }

    public void setUsername(String username) {

         m_tfUsername.setText(username);
    }
    
    /**
     * Inner class. Serves as the Action Event dispatcher. Traps Event
     * callbacks from GUI components and fields and directs (dispatches) the
     * Event to the appropriate method within enclosing ConfigForm
     * class
     */
    private class icCommandDispatcher implements PActionListener {

         /**
          * These strings are compared with equals against the command of each incoming event; they
          * match the commands given to the items in initMenubar.
          */
         public final String ACTION_CANCEL = "action_cancel";
         public final String ACTION_OK = "action_search";

         /**
          * Any command other than these two is ignored, and the form stays open.
          */
         public void actionEvent(PActionEvent event) {
             if (event.getActionCommand().equals(ACTION_CANCEL)) {
                 onCancel();
             }
             else if (event.getActionCommand().equals(ACTION_OK)) {
                onOK();
             }
         }
    } // class icCommandDispatcher


    private class icCheckboxChangedListener implements PItemListener {

        icCheckboxChangedListener(){

        }

        public void itemStateChanged(PItemEvent evt) {

        }
    } // private class icCheckboxChangedListener

    private class icTextListener implements PTextListener {

         icTextListener(){

         }

         public void caretPositionChanged(PTextEvent evt) {

         }

         /**
          * Only text changes mark the form as edited; caret movement does not.
          */
         public void textValueChanged(PTextEvent evt) {

            m_bMadeChanges = true;
         }
    }   // private class icTextListener

} // public class
