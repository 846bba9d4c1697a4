/*
 * Starts one TestDaemon for the class and talks to it on TestDaemon.TEST_PORT over Java object
 * streams, as a remote test does. Each TestCommand written gets back a boolean that is true when
 * the command failed. "quit" gets no answer; the daemon closes the connection instead. A loopback
 * UDP socket receives the INVITE that a dial sends. The second test writes an object of another
 * class and checks that it is never deserialized.
 */
package com.brivovex.xpressa.service.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A client talks to the TestDaemon over its socket, as a remote test does.
 */
public class TestDaemonTest {

    /**
     * Receives the INVITE from each dial; the 5 s timeout fails the test instead of hanging it.
     */
    private static DatagramSocket s_callee;
    private static TestDaemon s_daemon;

    /**
     * Waits up to 100 × 50 ms for the daemon to report it has started, so the first connection
     * does not arrive before it listens.
     */
    @BeforeClass
    public static void startDaemon() throws Exception {
        s_callee = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        s_callee.setSoTimeout(5000);
        System.setProperty("xpressa.address", "127.0.1.1");
        s_daemon = new TestDaemon();
        s_daemon.start();
        for (int i = 0; i < 100 && !s_daemon.isStarted(); i++) {
            Thread.sleep(50);
        }
    }

    /**
     * The flush pushes the command out before the test blocks on the daemon's one-boolean answer.
     */
    private static boolean send(ObjectOutputStream out, ObjectInputStream in, String command,
                                String... options) throws Exception {
        out.writeObject(new TestCommand(command, options));
        out.flush();
        return in.readBoolean();
    }

    @Test
    public void runsCommandsAndAnswersWhetherTheyFailed() throws Exception {
        assertTrue(s_daemon.m_socket.getInetAddress().isLoopbackAddress()); // no other host reaches it
        // Two sessions in a row show the daemon accepts a new connection after quit. Each dials a
        // different user (20 and 21), so each INVITE can be matched to its session.
        for (int session = 0; session < 2; session++) {
            try (Socket socket = new Socket("127.0.0.1", TestDaemon.TEST_PORT)) {
                ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
                ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
                assertFalse(send(out, in, "dial", "sip:2" + session + "@127.0.0.1:" + s_callee.getLocalPort()));
                DatagramPacket invite = new DatagramPacket(new byte[4096], 4096);
                s_callee.receive(invite);
                assertTrue(new String(invite.getData(), 0, invite.getLength(), "ISO-8859-1")
                           .startsWith("INVITE sip:2" + session + "@127.0.0.1:"));
                if (session == 0) {
                    // Only in the first session: abort answers false, meaning success, while
                    // "hangup" answers true because it is not a TestAPI method.
                    assertFalse(send(out, in, "abort"));
                    assertTrue(send(out, in, "hangup"));
                }
                out.writeObject(new TestCommand("quit", new String[0]));
                out.flush();
                // After quit the daemon closes the stream, so read() returns -1 instead of a
                // boolean.
                assertEquals(-1, in.read());
            }
        }
    }

    /** Reading it would mark that the daemon let another class through. */
    static class Probe implements Serializable {
        /**
         * Volatile because the flag would be set while the daemon reads the stream and is checked
         * afterwards from the test thread.
         */
        static volatile boolean s_read;
        private void readObject(ObjectInputStream in) { s_read = true; }
    }

    /**
     * The daemon may close the stream so that read() returns -1, or the connection may fail with
     * an IOException. Either passes; what matters is that Probe.readObject never ran.
     */
    @Test
    public void refusesOtherClassesInTheStream() throws Exception {
        try (Socket socket = new Socket("127.0.0.1", TestDaemon.TEST_PORT)) {
            ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
            ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
            try {
                out.writeObject(new Probe());
                out.flush();
                assertEquals(-1, in.read());
            } catch (IOException closedWithoutAnswer) {
            }
        }
        assertFalse(Probe.s_read);
    }
}
