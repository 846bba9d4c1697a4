/*
 * Runs the CallAnnouncement sample through Launcher, with the JVM's HTTP proxy properties pointing
 * at a local HttpServer. The server records every request URI and answers the fixed WAV bytes. A
 * hand-built SIP INVITE over UDP to the phone's address rings it. The test then waits for the
 * announcement file in xpressa.outputDir and checks its bytes and the text-to-speech request. The
 * second test calls VoiceRingerHook directly to see how addresses become spoken text. Name order
 * fixes the run order because s_requests and the system properties are shared.
 */
package com.brivovex.xpressa.samples.callannouncement;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brivovex.xpressa.Application;
import com.brivovex.xpressa.hook.RingerHookData;
import com.brivovex.xpressa.sys.Launcher;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * An inbound call asks the text-to-speech service (here a proxy that records each request and
 * answers a made-up WAV) and plays what it answers.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CallAnnouncementTest {

    /**
     * The test compares the played file against these bytes, and uses their length to tell when
     * the file is fully written.
     */
    private static final byte[] WAV = "RIFF-made-up-announcement".getBytes();
    /**
     * The server's handler thread appends while the test thread reads, hence a list that copies on
     * each write.
     */
    private static final List<String> s_requests = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void startService() throws Exception {
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The "/" context catches every path. Because requests come through a proxy, the URI
        // recorded is the full absolute URL.
        proxy.createContext("/", exchange -> {
            s_requests.add(exchange.getRequestURI().toString());
            // The length is sent in the headers before the body, and close() ends the exchange.
            exchange.sendResponseHeaders(200, WAV.length);
            exchange.getResponseBody().write(WAV);
            exchange.close();
        });
        proxy.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(proxy.getAddress().getPort()));
        System.setProperty("xpressa.address", "127.0.2.1");
    }

    @Test
    public void anInboundCallPlaysTheSpokenAnnouncement() throws Exception {
        File output = Files.createTempDirectory("announcement").toFile();
        // A fresh temporary directory ensures the only file that appears is the announcement that
        // was played.
        System.setProperty("xpressa.outputDir", output.getPath());
        s_requests.clear();
        Launcher.main(new String[] {CallAnnouncement.class.getName()});
        // Finds the sample's thread by its name among all live threads and joins it for up to 5 s,
        // so the listener exists before the INVITE is sent.
        for (Thread app : Thread.getAllStackTraces().keySet()) {
            if (app.getName().equals(CallAnnouncement.class.getName())) {
                app.join(5000); // the program's main registers the listener, then returns
            }
        }
        byte[] invite = ("INVITE sip:101@127.0.2.1 SIP/2.0\r\nFrom: <sip:1234@127.0.0.2>;tag=7\r\n"
                + "Call-ID: 1@127.0.0.2\r\nCSeq: 1 INVITE\r\n\r\n").getBytes();
        try (DatagramSocket caller = new DatagramSocket(0, InetAddress.getByName("127.0.0.2"))) {
            caller.send(new DatagramPacket(invite, invite.length, InetAddress.getByName("127.0.2.1"), 5060));
        }
        File[] played = output.listFiles();
        // Polls up to 100 × 50 ms until a file exists and is at least as long as WAV, so a partly
        // written file is not compared.
        for (int i = 0; i < 100 && (played.length == 0 || played[0].length() < WAV.length); i++) {
            Thread.sleep(50);
            played = output.listFiles();
        }
        assertEquals(1, played.length);
        assertArrayEquals(WAV, Files.readAllBytes(played[0].toPath()));
        // The numeric caller is spelled digit by digit, "@" is read as "at", and spaces are
        // form-encoded as "+".
        assertEquals("http://www.bell-labs.com/cgi-user/tts/voicestts-nj?voice=man&text=an+incoming+call+from+"
                + "1+2+3+4+at+127.0.0.2&audio=.wav&ofage=on", s_requests.get(0));
    }

    @Test
    public void numericUsersAreSpelledAndOthersReadAsWords() throws Exception {
        // Five requests are expected. hookAction(null) makes none, the ringer data makes the
        // first, and each playSound call makes one more. Worked through: "sip:1234" gives 1+2+3+4,
        // "sip:bob smith" gives bob+smith, "55@host" without a scheme gives 5+5+at+host, and a
        // bare "bob" stays bob.
        VoiceRingerHook hook = new VoiceRingerHook(new Application());
        s_requests.clear();
        hook.hookAction(null); // the ringer hook run before any call: nothing to announce
        hook.hookAction(new RingerHookData(null, "sip:bob@host")); // the phone's own ringer data
        for (String address : new String[] {"sip:1234", "sip:bob smith", "55@host", "bob"}) {
            hook.playSound(address);
        }
        assertEquals(5, s_requests.size());
        String[] texts = {"bob+at+host", "1+2+3+4", "bob+smith", "5+5+at+host", "bob"};
        for (int i = 0; i < texts.length; i++) {
            // The trailing "&" makes the match end exactly where the text parameter ends.
            assertTrue(s_requests.get(i), s_requests.get(i).contains("text=an+incoming+call+from+" + texts[i] + "&"));
        }
    }
}
