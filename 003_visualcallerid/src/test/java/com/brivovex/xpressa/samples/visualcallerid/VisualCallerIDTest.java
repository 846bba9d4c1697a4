package com.brivovex.xpressa.samples.visualcallerid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brivovex.xpressa.Application;
import com.brivovex.xpressa.awt.form.Screen;
import com.brivovex.xpressa.hook.RingerHookData;
import com.brivovex.xpressa.sys.Launcher;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * An inbound call shows the caller's picture from the directory typed at the start.
 */
public class VisualCallerIDTest {

    /**
     * The directory whose URI is typed at startup and passed to DisplayImageForm.
     */
    private static File s_pictures;
    /**
     * Where the phone writes screen images; the tests count and decode the files in it.
     */
    private static File s_output;

    @BeforeClass
    public static void makePictures() throws Exception {
        s_pictures = Files.createTempDirectory("pictures").toFile();
        s_output = Files.createTempDirectory("screens").toFile();
        // A solid 40×40 red image, so any sampled pixel of the caller's picture is red.
        BufferedImage red = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = red.getGraphics();
        graphics.setColor(Color.RED);
        graphics.fillRect(0, 0, 40, 40);
        ImageIO.write(red, "gif", new File(s_pictures, "1234@127.0.0.2.gif"));
        // A real file in a subdirectory, so that the null URL later returned for "sip:sub/x" does
        // not come from the file being absent.
        new File(s_pictures, "sub").mkdir();
        ImageIO.write(red, "gif", new File(s_pictures, "sub/x.gif"));
        System.setProperty("xpressa.address", "127.0.3.1");
        System.setProperty("xpressa.outputDir", s_output.getPath());
    }

    /**
     * Waits up to 5 s for a form with exactly this title. It then types anyway, even if the form
     * never appeared.
     */
    private static void type(String title, String line) throws InterruptedException {
        for (int i = 0; i < 100 && (Screen.top() == null || !Screen.top().getTitle().equals(title)); i++) {
            Thread.sleep(50);
        }
        Screen.type(line);
    }

    private static File[] callFrom(String caller) throws Exception {
        byte[] invite = ("INVITE sip:101@127.0.3.1 SIP/2.0\r\nFrom: <sip:" + caller + ">\r\n"
                + "Call-ID: " + caller + "\r\nCSeq: 1 INVITE\r\n\r\n").getBytes();
        try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.2"))) {
            socket.send(new DatagramPacket(invite, invite.length, InetAddress.getByName("127.0.3.1"), 5060));
            socket.setSoTimeout(5000);
            socket.receive(new DatagramPacket(new byte[2048], 2048));
        }
        Thread.sleep(1000);
        return s_output.listFiles();
    }

    @Test
    public void anInboundCallShowsTheCallersPictureAndOnlyThat() throws Exception {
        // After the startup message is dismissed, the loop waits until no form is on top before
        // the first call.
        Launcher.main(new String[] {VisualCallerID.class.getName()});
        type("Web directory for Images", s_pictures.toURI().toString());
        type("Message", "ok");
        for (int i = 0; i < 100 && Screen.top() != null; i++) {
            Thread.sleep(50);
        }
        File[] shown = callFrom("1234@127.0.0.2");
        BufferedImage picture = null;
        // ImageIO.read also returns null when no reader recognizes the bytes, which keeps the loop
        // trying.
        for (int i = 0; i < 100 && picture == null; i++) { // the PNG may still be being written
            try {
                shown = s_output.listFiles();
                picture = shown.length == 1 ? ImageIO.read(shown[0]) : null;
            } catch (IOException partial) {
            }
            Thread.sleep(50);
        }
        assertEquals(1, shown.length);
        // Pixel (10,10) of the written screen must match the red picture.
        assertEquals(Color.RED.getRGB(), picture.getRGB(10, 10));
        // A caller with no picture adds no screen, so the count stays at one.
        assertEquals(1, callFrom("999@127.0.0.2").length);
    }

    @Test
    public void refusedOrMissingPicturesAreNotLoaded() {
        Application app = new Application();
        String directory = s_pictures.toURI().toString();
        assertNotNull(new DisplayImageForm(app, "sip:1234@127.0.0.2", directory).url);
        for (String caller : new String[] {"sip:sub/x", "sip:..", "sip"}) {
            assertNull(caller, new DisplayImageForm(app, caller, directory).url);
        }
        assertNull(new DisplayImageForm(app, "sip:1234@127.0.0.2", "").url);
        RingerHookData data = new RingerHookData(null, "sip:1234@127.0.0.2");
        new VisualHook(app, "").hookAction(data); // the phone's ringer hook, before any call reached the listener
        // With an empty directory, the hook marks the ringer data terminated.
        assertTrue(data.isTerminated());
    }
}
