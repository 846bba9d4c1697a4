package com.brivovex.xpressa.app.phonebook;

import com.brivovex.xpressa.Application;
import com.brivovex.xpressa.awt.PActionItem;
import com.brivovex.xpressa.awt.PBottomButtonBar;
import com.brivovex.xpressa.awt.PCommandBar;
import com.brivovex.xpressa.awt.PLabel;
import com.brivovex.xpressa.awt.event.PActionEvent;
import com.brivovex.xpressa.awt.event.PActionListener;
import com.brivovex.xpressa.awt.event.PListEvent;
import com.brivovex.xpressa.awt.event.PListListener;
import com.brivovex.xpressa.awt.form.SimpleListForm;
import com.brivovex.xpressa.awt.form.SimpleTextForm;
import com.brivovex.xpressa.awt.form.SimpleTextInputForm;
import com.brivovex.xpressa.sys.Shell;
import com.brivovex.xpressa.sys.XpressaSettings;

import java.util.Vector;

/**
 * Phonebook form. Browses the phonebook search (LDAP) server: lists the entries at the current
 * node, goes down into groups and back up, searches by name and lists a person's contacts. Picking
 * a contact closes the form with OK; getSelectedPhoneNumber then returns its value.
 */

public class PhonebookForm extends SimpleListForm {

    public static final int OK = 0;
    public static final int CANCEL = 1;

    private PTLDAPManager m_ldapManager;

    private String m_strServerName;
    private int m_iPortNumber;
    private String m_strSearchRoot;
    private int m_iMaxHits = 100;
    private boolean m_bAuthenticate = false;
    private String m_strUsername = "";
    private String m_strPassword = "";

    /**
     * What the rows show: LDAPEntry objects, or the Contact objects of the person shown.
     */
    private Vector m_vRows = new Vector();

    private String m_strSelectedPhoneNumber = null;

    /**
     * Command dispatcher. Serves as the non-GUI controller
     */
    protected icCommandDispatcher m_dispatcher = new icCommandDispatcher();


    /**
     * The search server, port and root start from the phone's settings; then the form connects
     * and lists the search root.
     */
    public PhonebookForm(Application application) {

        super(application, "Phonebook");

        XpressaSettings settings = Shell.getXpressaSettings();
        m_strServerName = settings.getValue("phonebook.server", "127.0.0.1");
        m_iPortNumber = Integer.parseInt(settings.getValue("phonebook.port", "389"));
        m_strSearchRoot = settings.getValue("phonebook.root", "o=Columbia,c=US");

        initMenubar();

        addListListener(m_dispatcher);

        connect();
    }

    public String getSelectedPhoneNumber() {
        return m_strSelectedPhoneNumber;
    }

    /**
     * Adds Up, Search and Config to the command bar and Cancel to the button bar.
     */
    protected void initMenubar() {

        enableCommandBar(true);
        PCommandBar commandbar = getCommandBar();
        commandbar.addActionListener(m_dispatcher);
        commandbar.addButton(new PLabel("Up"), m_dispatcher.ACTION_UP, "Up one level");
        commandbar.addButton(new PLabel("Search"), m_dispatcher.ACTION_SEARCH, "Search by name");
        commandbar.addButton(new PLabel("Config"), m_dispatcher.ACTION_CONFIG, "Search settings");

        PBottomButtonBar buttonbar = getBottomButtonBar();
        buttonbar.setItem(1, new PActionItem(new PLabel("Cancel"), "Exit phonebook",
                                             m_dispatcher, m_dispatcher.ACTION_CANCEL));
    }

    /**
     * (Re)connects with the current settings and lists the search root.
     */
    protected void connect() {

        String server = m_strServerName.startsWith("ldap://") ? m_strServerName
                                                              : "ldap://" + m_strServerName;
        m_ldapManager = new PTLDAPManager(server);
        m_ldapManager.setPort(Integer.toString(m_iPortNumber));
        if (m_bAuthenticate) {
            m_ldapManager.setCredentials(m_strUsername, m_strPassword);
        }

        if (!m_ldapManager.connect(m_iMaxHits)) {
            removeAllElements();
            m_vRows.removeAllElements();
            displayErrorForm("Cannot connect to " + server + ":" + m_iPortNumber);
            return;
        }
        m_ldapManager.setCountLimit(m_iMaxHits);
        m_ldapManager.setTimeLimit(10000);
        m_ldapManager.setSearchDepth(PTLDAPManager.SEARCH_DEPTH_CURRENT);
        m_ldapManager.setNode(m_strSearchRoot);

        LDAPEntry entry = new LDAPEntry();
        showEntries(m_ldapManager.findFirst(null, entry, m_iMaxHits), entry);
    }

    protected void displayErrorForm(String errMsg) {
        SimpleTextForm form = new SimpleTextForm(getApplication(), "Error");
        form.setText(errMsg);
        form.showModal();
    }

    /**
     * Lists the entry found first and every entry that follows it in the search.
     */
    protected void showEntries(boolean bFound, LDAPEntry entry) {

        removeAllElements();
        m_vRows.removeAllElements();
        while (bFound) {
            m_vRows.addElement(entry.cloneEntry());
            addElement(entry.getName() + (entry.isGroup() ? " >" : ""));
            bFound = m_ldapManager.findNext(entry);
        }
        m_ldapManager.findClose();
        setTitle("Phonebook: " + m_ldapManager.getDN());
    }

    /**
     * Lists the contacts of a person.
     */
    protected void showContacts(LDAPEntry person) {

        removeAllElements();
        m_vRows = person.getContacts();
        for (int i = 0; i < m_vRows.size(); i++) {
            Contact contact = (Contact) m_vRows.elementAt(i);
            addElement(contact.m_strDisplayType + ": " + contact.m_strValue);
        }
        setTitle(person.getName());
    }

    protected void onSelect(int row) {

        Object selected = m_vRows.elementAt(row);
        LDAPEntry entry = new LDAPEntry();

        if (selected instanceof Contact) {
            m_strSelectedPhoneNumber = ((Contact) selected).m_strValue;
            closeForm(OK);
        }
        else if (((LDAPEntry) selected).isGroup()) {
            showEntries(m_ldapManager.downDir((LDAPEntry) selected, entry, m_iMaxHits), entry);
        }
        else if (((LDAPEntry) selected).isPerson()) {
            showContacts((LDAPEntry) selected);
        }
    }

    /**
     * From a person's contacts, goes back to the entries of the current node; from there, up one
     * level, but not above the search root.
     */
    protected void onUp() {

        LDAPEntry entry = new LDAPEntry();
        if ((m_vRows.size() > 0 && m_vRows.elementAt(0) instanceof Contact)
                || m_strSearchRoot.equals(m_ldapManager.getDN())) {
            showEntries(m_ldapManager.findFirst(null, entry, m_iMaxHits), entry);
        }
        else {
            showEntries(m_ldapManager.upDir(entry, m_iMaxHits), entry);
        }
    }

    /**
     * Lists the entries under the current node whose name contains the text typed.
     */
    protected void onSearch() {

        SimpleTextInputForm input = new SimpleTextInputForm(getApplication(), "Search");
        input.setLabel("Name:");
        input.setInstructions("Enter a name to search for.");
        if (input.showModal() != 1) {
            return;
        }
        String name = input.getText();
        LDAPEntry entry = new LDAPEntry();
        m_ldapManager.setSearchDepth(PTLDAPManager.SEARCH_DEPTH_ALL);
        boolean bFound = m_ldapManager.findFirst("(cn=*" + name + "*)", entry, m_iMaxHits);
        m_ldapManager.setSearchDepth(PTLDAPManager.SEARCH_DEPTH_CURRENT);
        showEntries(bFound, entry);
    }

    /**
     * Shows ConfigForm with the current settings; on OK, reconnects with the new ones.
     */
    protected void onConfig() {

        ConfigForm form = new ConfigForm(getApplication());
        form.setServerName(m_strServerName);
        form.setPortNumber(m_iPortNumber);
        form.setSearchRoot(m_strSearchRoot);
        form.setMaxHits(m_iMaxHits);
        form.setAuthenticate(m_bAuthenticate);
        form.setUsername(m_strUsername);
        form.setPassword(m_strPassword);

        if (form.showModal() == ConfigForm.OK) {
            m_strServerName = form.getServerName();
            m_iPortNumber = form.getPortNumber();
            m_strSearchRoot = form.getSearchRoot();
            m_iMaxHits = form.getMaxHits();
            m_bAuthenticate = form.getAuthenticate();
            m_strUsername = form.getUsername();
            m_strPassword = form.getPassword();
            connect();
        }
    }

    /**
     * Inner class. Serves as the Action Event dispatcher. Traps Event
     * callbacks from GUI components and the list and directs (dispatches) the
     * Event to the appropriate method within enclosing PhonebookForm
     * class
     */
    private class icCommandDispatcher implements PActionListener, PListListener {

         public final String ACTION_UP = "action_up";
         public final String ACTION_SEARCH = "action_search";
         public final String ACTION_CONFIG = "action_config";
         public final String ACTION_CANCEL = "action_cancel";

         public void actionEvent(PActionEvent event) {
             if (event.getActionCommand().equals(ACTION_UP)) {
                 onUp();
             }
             else if (event.getActionCommand().equals(ACTION_SEARCH)) {
                 onSearch();
             }
             else if (event.getActionCommand().equals(ACTION_CONFIG)) {
                 onConfig();
             }
             else if (event.getActionCommand().equals(ACTION_CANCEL)) {
                 closeForm(CANCEL);
             }
         }

         public void selectChanged(PListEvent event) {
             onSelect(event.getSelectedRow());
         }
    } // class icCommandDispatcher

} // public class
