package edu.columbia.coms6901.brivovex.pingim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brivovex.sip.SipUserAgent;
import com.brivovex.xpressa.awt.form.PAbstractForm;
import com.brivovex.xpressa.awt.form.Screen;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * PingIM's jobs, run as the launcher runs it (phone 101 at 127.0.0.1) with its buddies in the
 * shipped directory, against Bob Jones's phone 102 at 127.0.0.2 and the X10 desk lamp at
 * 127.0.0.3. PingIM's state is static, so the tests are one session in name order, ending with
 * its exit.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PingIMTest {

    private static final String BOB = "sip:102@127.0.0.2";
    private static final String STRANGER = "sip:555@127.0.0.2";
    /**
     * The default search root. Buddy entries sit under ou=pingim_phone beneath it.
     */
    private static final String ROOT = "uid=someuser,ou=people,o=Columbia,c=US";
    /**
     * Headers of a pingim-subscribe subscription with a one-hour expiry; b_ and h_ vary one header
     * at a time against these.
     */
    private static final String[] SUBSCRIBE = {"Expires: 3600", "Accept: text/xml", "Event: pingim-subscribe"};
    private static final String[] NOTIFY = {"Event: pingim-subscribe", "Expires: 3600", "Content-Type: text/xml"};

    private static InMemoryDirectoryServer s_directory;
    private static SipPeer s_phone;
    private static SipPeer s_lamp;
    private static Thread s_app;
    private static PAbstractForm s_typed;

    @BeforeClass
    public static void startPingIM() throws Exception {
        // Set up like the phonebook test's open directory. The bind DN and password are those
        // typed at the LDAP Info prompts.
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("o=Columbia,c=US");
        config.setSchema(null);
        config.addAdditionalBindCredentials("cn=Manager,o=Columbia,c=US", "secret");
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 0));
        s_directory = new InMemoryDirectoryServer(config);
        s_directory.importFromLDIF(true, "../ldap/directory.ldif");
        s_directory.startListening();
        s_phone = new SipPeer("127.0.0.2");
        s_lamp = new SipPeer("127.0.0.3");
        System.setProperty("xpressa.outputDir", "target/xpressa");
        // A stranger's message makes PingIM fetch http://sounds.example/knock.au; a proxy on a closed
        // port of 127.0.0.1 keeps that fetch off the network.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // The socket is closed when the try block ends, leaving a port number that nothing
            // listens on, so the proxy connection is refused at once.
            System.setProperty("http.proxyPort", Integer.toString(closed.getLocalPort()));
        }
        System.setProperty("http.proxyHost", "127.0.0.1");

        // The SIP user agent is created, and onLoad run, before main starts on its thread.
        SipUserAgent.getInstance();
        PingIM.onLoad();
        s_app = new Thread(() -> new PingIM().main(new String[0]), "PingIM");
        s_app.start();
        type("PingIM", "ok");
        type("LDAP Info", "127.0.0.1");
        type("LDAP Info", "not a port"); // asked again
        type("LDAP Info", Integer.toString(s_directory.getListenPort()));
        type("LDAP Info", "cn=Manager,o=Columbia,c=US");
        type("LDAP Info", "secret");
        type("LDAP Info", "cancel"); // the search root falls back to its default, uid=someuser
        type("Message", "ok");
        // Setup is finished once the buddy list form appears.
        await("IM Buddies");
    }

    @AfterClass
    public static void stopPeers() {
        s_phone.close();
        s_lamp.close();
        // The argument true also closes any connections the app still holds.
        s_directory.shutDown(true);
    }

    /**
     * Waits up to 15 s for a newest form whose title starts with the text, other than the form typed
     * into last.
     */
    private static PAbstractForm await(String title) throws InterruptedException {
        // Polls every 20 ms for up to 15 s. Skipping s_typed makes a call right after typing wait
        // for the next form, not the one still on top. On timeout the failure names the form that
        // was on top.
        long end = System.currentTimeMillis() + 15000;
        PAbstractForm form = Screen.top();
        while (form == null || form == s_typed || !form.getTitle().startsWith(title)) {
            if (System.currentTimeMillis() > end) {
                fail("no form " + title + "; on top: " + (form == null ? null : form.getTitle()));
            }
            Thread.sleep(20);
            form = Screen.top();
        }
        return form;
    }

    /**
     * Stores the awaited form in s_typed, then types every line into it in order, for example a
     * row number followed by a command.
     */
    private static void type(String title, String... lines) throws InterruptedException {
        s_typed = await(title);
        for (String line : lines) {
            Screen.type(line);
        }
    }

    /**
     * The XML body of a presence NOTIFY. For example, state(3) leaves BOB at STATE_AWAY in b_.
     */
    private static String state(int iState) {
        return "<?xml version=\"1.0\"?><StatusNotification><iStatus>" + iState + "</iStatus></StatusNotification>";
    }

    /**
     * Buddy names are read in list order, separated by ";". The lamp is found by its SIP address
     * and carries X10 device A1. At startup the phone peer must get a pingim-subscribe SUBSCRIBE
     * for BOB.
     */
    @Test
    public void a_startLoadsTheBuddiesAndSubscribesToThem() throws Exception {
        StringBuilder names = new StringBuilder();
        for (Object buddy : BuddyList.getBuddyList()) {
            names.append(((Buddy) buddy).getCN()).append(';');
        }
        assertEquals("Bob Jones;Desk Lamp;", names.toString());
        assertEquals(Buddy.BRIVOVEX_BUDDY, BuddyList.isBuddy(BOB).getBuddyType());
        assertEquals("A1", BuddyList.isBuddy("sip:lamp@127.0.0.3").getDeviceName());
        s_phone.await("SUBSCRIBE " + BOB + " ", "Event: pingim-subscribe");
    }

    /**
     * A buddy's SUBSCRIBE gets 200 at once, then a NOTIFY with status 2. BOB's NOTIFY with status
     * 3 sets STATE_AWAY and writes sip-expires to BOB's directory entry. The expiry read back from
     * LDAP equals the one in memory to the second, hence the division by 1000. A stranger's
     * SUBSCRIBE first reports 202 and, after accept, 200 with a NOTIFY. Expires: 0 then drops the
     * stranger from two subscribers to one.
     */
    @Test
    public void b_presenceGoesBothWaysWithBuddiesAndAcceptedStrangers() throws Exception {
        assertEquals(200, s_phone.status(s_phone.send("SUBSCRIBE", BOB, "", SUBSCRIBE)));
        s_phone.await("NOTIFY " + BOB + " ", "<iStatus>2</iStatus>");

        assertEquals(200, s_phone.status(s_phone.send("NOTIFY", BOB, state(3), NOTIFY)));
        assertEquals(Buddy.STATE_AWAY, BuddyList.isBuddy(BOB).getState());
        assertTrue(s_directory.getEntry("cn=Bob Jones,ou=pingim_phone," + ROOT).hasAttribute("sip-expires"));
        Buddy bob = BuddyList.isBuddy(BOB);
        assertEquals(bob.getExpirationTime().getTime() / 1000, LDAPHandler.getBuddyExpirationTime(bob).getTime() / 1000);
        // Expires is optional
        assertEquals(200, s_phone.status(s_phone.send("SUBSCRIBE", BOB, "", "Accept: text/xml", "Event: pingim-subscribe")));
        assertEquals(200, s_phone.status(s_phone.send("NOTIFY", BOB, state(3), "Event: pingim-subscribe", "Content-Type: text/xml")));

        String callId = s_phone.send("SUBSCRIBE", STRANGER, "", SUBSCRIBE);
        assertEquals(202, s_phone.status(callId));
        type("Subscribe (", "accept");
        assertEquals(200, s_phone.status(callId));
        s_phone.await("NOTIFY " + STRANGER + " ", "<iStatus>2</iStatus>");
        // Allows up to 500 × 20 ms, 10 s.
        for (int i = 0; i < 500 && SubscribersList.getSubscribers().size() < 2; i++) {
            Thread.sleep(20); // the stranger is added after the NOTIFY is sent
        }
        assertEquals(2, SubscribersList.getSubscribers().size());

        assertEquals(200, s_phone.status(s_phone.send("SUBSCRIBE", STRANGER, "",
                "Expires: 0", "Accept: text/xml", "Event: pingim-subscribe")));
        assertEquals(1, SubscribersList.getSubscribers().size());
    }

    /**
     * An expiration time of -1 makes BOB's subscription expired. The app must re-subscribe with a
     * one-hour Expires and reset BOB to STATE_UNKNOWN. The NOTIFY that follows keeps the
     * subscription live for later tests.
     */
    @Test
    public void c_expiredSubscriptionIsRenewed() throws Exception {
        s_phone.clear();
        BuddyList.isBuddy(BOB).setExpirationTime(-1);
        s_phone.await("SUBSCRIBE " + BOB + " ", "Expires: 3600");
        assertEquals(Buddy.STATE_UNKNOWN, BuddyList.isBuddy(BOB).getState());
        // Bob answers the renewed subscription
        assertEquals(200, s_phone.status(s_phone.send("NOTIFY", BOB, state(2), NOTIFY)));
    }

    /**
     * Row 1 then IM sends a MESSAGE whose body follows the blank line after the headers. BOB's own
     * MESSAGE gets 200 and opens an Incoming Message form. A stranger's MESSAGE waits for the
     * user, and ignore answers 202.
     */
    @Test
    public void d_instantMessagesGoOutAndComeIn() throws Exception {
        type("IM Buddies", "1", "IM");
        type("Send Instant Message", "Lunch at noon?");
        s_phone.await("MESSAGE " + BOB + " ", "\r\n\r\nLunch at noon?");
        await("IM Buddies");

        assertEquals(200, s_phone.status(s_phone.send("MESSAGE", BOB, "Yes", "Content-Type: text/plain")));
        type("Incoming Message", "OK");
        await("IM Buddies"); // closed before the next message pops up

        String callId = s_phone.send("MESSAGE", STRANGER, "Buy now", "Content-Type: text/plain");
        type("Message (", "ignore");
        assertEquals(202, s_phone.status(callId));
    }

    /**
     * Row 1 then CALL sends an INVITE from phone 101. ADD walks through its prompts in order,
     * writes the new buddy under ou=pingim_phone and adds it to BuddyList, with a CN of first and
     * last name. Row 2 then DEL and Accept remove the buddy from both places.
     */
    @Test
    public void e_buddyIsCalledShownAddedAndDeleted() throws Exception {
        type("IM Buddies", "1", "CALL");
        s_phone.await("INVITE " + BOB + " ", "From: sip:101@127.0.0.1");
        type("IM Buddies", "1", "INFO");
        type("Buddy Information", "ok");

        String dn = "cn=Jane Doe,ou=pingim_phone," + ROOT;
        type("IM Buddies", "ADD");
        type("Buddy Type", "IM Buddy");
        type("First name", ""); // an empty line reopens a required prompt
        type("First name", "Jane");
        type("Last name", "Doe");
        type("Description", "Test pilot");
        type("SIP Address", "sip:103@127.0.0.2");
        await("IM Buddies");
        assertNotNull(s_directory.getEntry(dn));
        assertEquals("Jane Doe", BuddyList.isBuddy("sip:103@127.0.0.2").getCN());

        type("IM Buddies", "2", "DEL");
        type("Delete Buddy", "Accept");
        await("IM Buddies");
        assertNull(s_directory.getEntry(dn));
        assertNull(BuddyList.isBuddy("sip:103@127.0.0.2"));
    }

    /**
     * Choosing mode 4 sends the subscriber BOB a NOTIFY with status 5, and the list title gains
     * "(Occupied)".
     */
    @Test
    public void f_stateChangeIsNotifiedToSubscribers() throws Exception {
        type("IM Buddies", "STATE");
        type("Set PingIM Mode", "4", "SET");
        s_phone.await("NOTIFY " + BOB + " ", "<iStatus>5</iStatus>");
        await("IM Buddies (Occupied)");
    }

    /**
     * Row 1 then ON sends the lamp a DO request whose Action is "turn A1 on". IM returns to the
     * buddy list.
     */
    @Test
    public void g_x10DeviceIsSwitchedOn() throws Exception {
        type("IM Buddies", "X10");
        type("X10 Buddies", "1", "ON");
        s_lamp.await("DO sip:lamp@127.0.0.3 ", "<Action>turn A1 on</Action>");
        type("X10 Buddies", "IM");
        await("IM Buddies");
    }

    /**
     * An Event other than pingim-subscribe gets 489, the standard SIP Bad Event code. A text/plain
     * body, or a NOTIFY from a non-buddy, gets 400. A body that is not XML opens an error form and
     * answers 202 after it is dismissed. BOB's state is unchanged throughout.
     */
    @Test
    public void h_badPresenceRequestsAreRefused() throws Exception {
        int iState = BuddyList.isBuddy(BOB).getState();
        assertEquals(489, s_phone.status(s_phone.send("SUBSCRIBE", BOB, "",
                "Expires: 3600", "Accept: text/xml", "Event: presence")));
        assertEquals(489, s_phone.status(s_phone.send("NOTIFY", BOB, state(4),
                "Event: presence", "Expires: 3600", "Content-Type: text/xml")));
        assertEquals(400, s_phone.status(s_phone.send("NOTIFY", BOB, state(4),
                "Event: pingim-subscribe", "Expires: 3600", "Content-Type: text/plain")));
        assertEquals(400, s_phone.status(s_phone.send("NOTIFY", STRANGER, state(4), NOTIFY)));
        String callId = s_phone.send("NOTIFY", BOB, "not xml", NOTIFY);
        type("An Error has Occurred", "ok");
        assertEquals(202, s_phone.status(callId));
        assertEquals(iState, BuddyList.isBuddy(BOB).getState());
    }

    /**
     * simplifySIPAddress reduces an address to user@host, dropping display name, scheme, port and
     * parameters; an unclosed angle bracket gives null. isBuddy matches on that reduced form, and
     * null finds no buddy.
     */
    @Test
    public void i_sipAddressesMatchByUserAndHost() {
        assertEquals("102@127.0.0.2", BuddyList.simplifySIPAddress("\"Bob\" <sip:102@127.0.0.2:5060>;tag=1"));
        assertEquals("102@127.0.0.2", BuddyList.simplifySIPAddress("sip:102@127.0.0.2"));
        assertNull(BuddyList.simplifySIPAddress("Bob <sip:102@127.0.0.2"));
        assertEquals("Bob Jones", BuddyList.isBuddy("Bob <sip:102@127.0.0.2:5060>").getCN());
        assertNull(BuddyList.isBuddy(null));
        assertFalse(new DOMessage("sip:lamp@127.0.0.3", "A1", 0).send());
    }

    @Test
    public void z_exitSignsOffAndReturns() throws Exception {
        // Bob's subscription is live again (adding a buddy reloaded the list)
        assertEquals(200, s_phone.status(s_phone.send("NOTIFY", BOB, state(2), NOTIFY)));
        // Clearing first means the awaits below only match requests sent by EXIT.
        s_phone.clear();
        type("IM Buddies", "EXIT");
        // On exit the app sends subscribers a NOTIFY with status 1 and then cancels its own
        // subscription with Expires: 0. After the final PingIM form, main must return within 15 s.
        s_phone.await("NOTIFY " + BOB + " ", "<iStatus>1</iStatus>");
        s_phone.await("SUBSCRIBE " + BOB + " ", "Expires: 0");
        type("PingIM", "ok");
        s_app.join(15000);
        assertFalse(s_app.isAlive());
    }
}
