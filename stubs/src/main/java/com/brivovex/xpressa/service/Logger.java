/*
 * Stand-in for the phone's system log: each post prints one line on the console.
 */
package com.brivovex.xpressa.service;

public class Logger {

    public static void post(String source, int level, String text) {
        System.out.println("[" + source + "] " + text);
    }

    public static void post(String source, int level, String text, String detail) {
        System.out.println("[" + source + "] " + text + ": " + detail);
    }
}
