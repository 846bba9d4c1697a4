/*
 * Stand-in for the phone's settings. Each value comes from a system property (see README.md), so
 * two phones can run side by side on 127.0.0.1 and 127.0.0.2.
 */
package com.brivovex.xpressa.sys;

import java.io.File;

public class XpressaSettings {

    public String getValue(String key, String defaultValue) {
        return System.getProperty(key, defaultValue);
    }

    public String getExtension() {
        return getValue("xpressa.extension", "101");
    }

    public String getSIPRegistryServerHost() {
        return getValue("xpressa.registry", "");
    }

    public String getExternalIPAddress() {
        return getValue("xpressa.address", "127.0.0.1");
    }

    public int getSIPPort() {
        return Integer.parseInt(getValue("xpressa.sipPort", "5060"));
    }

    /**
     * Where the phone writes the sound it plays and the pictures it shows.
     */
    public File getOutputDirectory() {
        File dir = new File(getValue("xpressa.outputDir",
                System.getProperty("java.io.tmpdir") + "/xpressa-" + getExternalIPAddress()));
        dir.mkdirs();
        return dir;
    }
}
