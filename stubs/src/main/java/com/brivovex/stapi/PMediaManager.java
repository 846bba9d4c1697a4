/*
 * Stand-in for the phone's media manager: the phone has no speaker here, so sound it plays is
 * written to a file in the output directory (see README.md), and the path and size are printed.
 */
package com.brivovex.stapi;

import com.brivovex.xpressa.sys.Shell;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

public class PMediaManager {

    public void playSound(InputStream sound, boolean bLoop) throws IOException {
        play(sound);
    }

    /**
     * The source is a URL or a file name; one that cannot be opened throws.
     */
    public void playSound(String source, boolean bLoop) throws IOException {
        play(source.indexOf(':') > 1 ? new URL(source).openStream()
                                     : new FileInputStream(source));
    }

    static File play(InputStream sound) throws IOException {
        byte[] data = sound.readAllBytes();
        sound.close();
        String head = new String(data, 0, Math.min(4, data.length), "ISO-8859-1");
        String suffix = head.equals("RIFF") ? ".wav" : head.equals(".snd") ? ".au" : ".raw";
        File file = File.createTempFile("sound-", suffix,
                Shell.getXpressaSettings().getOutputDirectory());
        Files.write(file.toPath(), data);
        System.out.println("Played sound: " + file + " (" + data.length + " bytes)");
        return file;
    }
}
