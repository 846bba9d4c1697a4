/*
 * Runs PhonebookApp end to end against two in-memory LDAP directories loaded from the shipped
 * LDIF: one that answers anonymous searches and one that needs a bind before searching. Each
 * scenario starts the app on its own thread and drives it through Screen, using type() to wait for
 * a form title before typing. A UDP socket, whose address is set in xpressa.registry, receives the
 * INVITE the phone sends once a number is picked, so the test reads the dialed number from the
 * request line. The last two tests check ConfigForm and LDAPEntry directly, with no app running.
 */
package com.brivovex.xpressa.app.phonebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brivovex.xpressa.Application;
import com.brivovex.xpressa.app.PhonebookApp;
import com.brivovex.xpressa.awt.form.Screen;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.OperationType;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.Vector;

import javax.naming.directory.BasicAttribute;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The phonebook jobs, run as PhonebookApp runs them, against the shipped directory.
 */
public class PhonebookTest {

    /**
     * Shared by every test, so any change to its timeout must be restored. The 5000 ms timeout
     * makes receive() fail a test instead of hanging it.
     */
    private static DatagramSocket s_registry;
    /**
     * Only configMendsAFailedConnectionAndAuthenticates points the form at this directory, where
     * searches fail until the client binds.
     */
    private static int s_iAuthPort;

    /**
     * Runs once for the class. Each property is set before any test starts the app.
     */
    @BeforeClass
    public static void startServers() throws Exception {
        // The open directory's port goes into phonebook.port, which is what PhonebookForm's first
        // connect() uses.
        int port = startDirectory(false);
        s_iAuthPort = startDirectory(true);
        s_registry = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        s_registry.setSoTimeout(5000);
        // The phone's own address is a different loopback address from the registry socket's, so
        // the two never share an address and port.
        System.setProperty("xpressa.address", "127.0.1.1");
        System.setProperty("xpressa.registry", "127.0.0.1:" + s_registry.getLocalPort());
        System.setProperty("phonebook.port", Integer.toString(port));
    }

    /**
     * Builds a server rooted at o=Columbia,c=US with schema checking turned off, so the LDIF
     * entries load without schema validation. It adds one extra bind DN and password and listens
     * on a port the system picks, which is returned. With bAuthenticated set, SEARCH is listed as
     * needing authentication, so only a form configured with those credentials can list entries.
     */
    private static int startDirectory(boolean bAuthenticated) throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("o=Columbia,c=US");
        config.setSchema(null);
        config.addAdditionalBindCredentials("cn=Manager,o=Columbia,c=US", "secret");
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 0));
        if (bAuthenticated) {
            config.setAuthenticationRequiredOperationTypes(OperationType.SEARCH);
        }
        InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
        // The first argument clears any entries before the import. The path is relative to the
        // working directory, so the test must run from the module directory.
        server.importFromLDIF(true, "../ldap/directory.ldif");
        server.startListening();
        return server.getListenPort();
    }

    /**
     * Types a line once the newest form's title starts with the given text.
     */
    static void type(String title, String line) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about 5 s. Matching on the title prefix lets "Phonebook:
        // " match whatever DN follows it. If no such form appears, the assertion below fails with
        // the expected title.
        for (int i = 0; i < 100 && (Screen.top() == null || !Screen.top().getTitle().startsWith(title)); i++) {
            Thread.sleep(50);
        }
        assertTrue("form " + title, Screen.top().getTitle().startsWith(title));
        Screen.type(line);
    }

    /**
     * PhonebookApp.main blocks until its form closes, so it runs on a second thread while the test
     * thread types. The thread is returned so the test can join it and check that it ended.
     */
    private static Thread startApp() {
        Thread app = new Thread(() -> new PhonebookApp().main(new String[0]));
        app.start();
        return app;
    }

    /**
     * Blocks for one datagram until the socket timeout. ISO-8859-1 turns each byte into one
     * character, which is enough to match the request line.
     */
    private static String receive() throws Exception {
        DatagramPacket packet = new DatagramPacket(new byte[4096], 4096);
        s_registry.receive(packet);
        return new String(packet.getData(), 0, packet.getLength(), "ISO-8859-1");
    }

    /**
     * The first "1" goes down into a group, whose title now shows its DN. "Up" returns to the root
     * through onUp's upDir branch. Going down again shows the walk repeats. "2" picks a person,
     * whose name becomes the title, and the second "2" picks a contact, which closes the form with
     * OK and dials it.
     */
    @Test
    public void browsesDownAndUpPicksANumberAndDials() throws Exception {
        Thread app = startApp();
        type("Phonebook: o=Columbia,c=US", "1");
        type("Phonebook: ou=Engineering", "Up");
        type("Phonebook: o=Columbia,c=US", "1");
        type("Phonebook: ou=Engineering", "2");
        type("Bob Jones", "2");
        // The expected request URI carries user 102 at the registry socket's address and port, so
        // only a dial of the chosen contact passes.
        assertTrue(receive().startsWith("INVITE sip:102@127.0.0.1:" + s_registry.getLocalPort() + " "));
        app.join(5000);
        assertFalse(app.isAlive());
    }

    @Test
    public void cancelAbortsTheDial() throws Exception {
        Thread app = startApp();
        // Cancel closes the form with CANCEL, so the app must end without sending anything.
        type("Phonebook: o=Columbia,c=US", "Cancel");
        app.join(5000);
        assertFalse(app.isAlive());
        // The timeout is lowered so that the expected silence costs 0.5 s instead of 5 s. The
        // SocketTimeoutException is the passing path; any datagram that does arrive is reported
        // through fail(). The finally block puts back the 5000 ms that the other tests rely on.
        s_registry.setSoTimeout(500);
        try {
            fail(receive());
        } catch (SocketTimeoutException e) {
            // nothing dialed
        } finally {
            s_registry.setSoTimeout(5000);
        }
    }

    /**
     * Throws an AssertionError that carries the received text, so a failure shows what was dialed.
     */
    private static void fail(String message) {
        throw new AssertionError("dialed: " + message);
    }

    /**
     * Port=1 makes connect() fail and show the Error form. connect() returns before showEntries,
     * so the title keeps the root's DN and the list is empty. The second Config moves the form to
     * the directory that needs authentication: the new root, 40 hits (inside ConfigForm's 32 to
     * 100 range) and the manager's credentials. After the reconnect, the first person's first
     * contact dials 104.
     */
    @Test
    public void configMendsAFailedConnectionAndAuthenticates() throws Exception {
        Thread app = startApp();
        type("Phonebook: o=Columbia,c=US", "Config");
        type("Phonebook Search", "Port=1");
        type("Phonebook Search", "OK");
        type("Error", "OK");
        type("Phonebook: o=Columbia,c=US", "Up");
        type("Phonebook: null", "Config"); // Up with no connection left the form answering
        // Each line sets one field as "label=value" in the config form, and OK applies them all.
        for (String line : new String[] {"Port=" + s_iAuthPort, "Search root=ou=Sales,o=Columbia,c=US",
                "Max hits=40", "Authenticate=on", "User name=cn=Manager,o=Columbia,c=US", "Password=secret", "OK"}) {
            type("Phonebook Search", line);
        }
        type("Phonebook: ou=Sales,o=Columbia,c=US", "1");
        type("Dave Brown", "1");
        assertTrue(receive().startsWith("INVITE sip:104@"));
        app.join(5000);
    }

    /**
     * onSearch sends the filter (cn=*carol*) with SEARCH_DEPTH_ALL, so it matches below the
     * current node. The node itself does not change, so the title keeps the root's DN.
     */
    @Test
    public void searchFindsANameUnderTheCurrentNode() throws Exception {
        Thread app = startApp();
        type("Phonebook: o=Columbia,c=US", "Search");
        type("Search", "carol");
        type("Phonebook: o=Columbia,c=US", "1");
        type("Carol White", "1");
        assertTrue(receive().startsWith("INVITE sip:103@"));
        app.join(5000);
    }

    /**
     * Needs no directory. Max hits is clamped into 32..100, so 10 becomes 32 and 500 becomes 100.
     * The port reads 389 when it was never set.
     */
    @Test
    public void configFormClampsMaxHitsAndDefaultsNumbers() {
        ConfigForm form = new ConfigForm(new Application());
        form.setMaxHits(10);
        assertEquals(32, form.getMaxHits());
        form.setMaxHits(500);
        assertEquals(100, form.getMaxHits());
        assertEquals(389, form.getPortNumber());
    }

    /**
     * Entries are classified from their objectclass values. An organizationalUnit is a group named
     * by its ou. An organization is also a group, but it cannot be entered, even on a manager that
     * never connected. An entry with person classes is a person whose contacts come from mobile
     * and telephonenumber. An entry with only givenname still counts as a person; its mail becomes
     * an EMail contact, and with no cn its name is "".
     */
    @Test
    public void entriesAreGroupsOrPersonsWithContactsByObjectClass() {
        LDAPEntry group = entry("objectclass", "top", "organizationalUnit");
        group.put("ou", new BasicAttribute("ou", "Sales"));
        assertTrue(group.isGroup());
        assertFalse(group.isPerson());
        assertEquals("Sales", group.getName());
        LDAPEntry organization = entry("objectclass", "top", "organization");
        assertTrue(organization.isGroup());
        assertFalse(new PTLDAPManager("ldap://127.0.0.1").downDir(organization, new LDAPEntry(), 10)); // no ou

        LDAPEntry person = entry("objectclass", "top", "person", "inetOrgPerson");
        person.put("telephonenumber", new BasicAttribute("telephoneNumber", "101"));
        person.put("mobile", new BasicAttribute("mobile", "555"));
        assertTrue(person.isPerson());
        assertFalse(person.isGroup());
        assertEquals("Cell Phone 555, Telephone Number 101", contacts(person));

        LDAPEntry bare = entry("givenname", "Ann");
        bare.put("mail", new BasicAttribute("mail", "ann@example"));
        assertTrue(bare.isPerson());
        assertEquals("EMail ann@example", contacts(bare));
        assertEquals("", bare.getName());
    }

    /**
     * Builds an LDAPEntry that holds one attribute under id, with one value for each string given.
     * For example, objectclass gets "top" and "organizationalUnit".
     */
    private static LDAPEntry entry(String id, String... values) {
        BasicAttribute attribute = new BasicAttribute(id);
        for (String value : values) {
            attribute.add(value);
        }
        LDAPEntry entry = new LDAPEntry();
        entry.put(id, attribute);
        return entry;
    }

    /**
     * Joins each contact as "type value", separated by ", ". The test therefore also fixes the
     * order of getContacts, for example "Cell Phone 555, Telephone Number 101".
     */
    private static String contacts(LDAPEntry entry) {
        Vector contacts = entry.getContacts();
        StringBuilder text = new StringBuilder();
        for (Object o : contacts) {
            Contact contact = (Contact) o;
            text.append(text.length() > 0 ? ", " : "").append(contact.m_strDisplayType).append(' ')
                .append(contact.m_strValue);
        }
        return text.toString();
    }
}
