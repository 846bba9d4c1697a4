/*
 * Stand-in for the phone's start: brings the phone up (its SIP user agent listens on the address
 * and port of the settings), then starts each class named on the command line. An Application gets
 * its static onLoad() where it has one, then newInstance().main(args) on its own thread; a Thread
 * is started. Arguments after "--" go to the applications.
 */
package com.brivovex.xpressa.sys;

import com.brivovex.sip.SipUserAgent;
import com.brivovex.xpressa.Application;

import java.util.Arrays;

public class Launcher {

    public static void main(String[] args) throws Exception {
        int split = Arrays.asList(args).indexOf("--");
        String[] names = split < 0 ? args : Arrays.copyOf(args, split);
        String[] appArgs = split < 0 ? new String[0] : Arrays.copyOfRange(args, split + 1, args.length);

        SipUserAgent.getInstance();
        for (String name : names) {
            Class<?> c = Class.forName(name);
            if (Application.class.isAssignableFrom(c)) {
                try {
                    c.getMethod("onLoad").invoke(null);
                } catch (NoSuchMethodException e) {
                    // onLoad is optional
                }
                Application app = (Application) c.getDeclaredConstructor().newInstance();
                new Thread(() -> app.main(appArgs), name).start();
            } else {
                ((Thread) c.getDeclaredConstructor().newInstance()).start();
            }
        }
    }
}
