/*
 * Stand-in for the phone SDK's Application base class (the phone is a device and is not rebuilt).
 * The launcher calls main(String[]) of each application it starts.
 */
package com.brivovex.xpressa;

import java.io.InputStream;

public class Application {

    /**
     * Overridden by each application; the launcher calls it on the application's own thread.
     */
    public void main(String[] args) {
    }

    /**
     * Serves a resource shipped beside the application's own classes.
     */
    public InputStream getResourceAsStream(String name) {
        return getClass().getResourceAsStream(name);
    }
}
