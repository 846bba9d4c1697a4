/*
 * Part of the phone SDK stand-in: the phone's screen is the console. Modal forms stack, and each
 * typed line goes to the newest one. Lines come from standard input (unless the system property
 * xpressa.console is "false") or from type(), and are handled on one screen thread; a form shown
 * modally on that thread handles the lines itself until it closes.
 */
package com.brivovex.xpressa.awt.form;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class Screen {

    private static final LinkedList<PAbstractForm> s_forms = new LinkedList<>();
    private static final BlockingQueue<String> s_input = new LinkedBlockingQueue<>();
    private static Thread s_screenThread;

    /**
     * The newest open modal form, or null.
     */
    public static synchronized PAbstractForm top() {
        return s_forms.peekFirst();
    }

    /**
     * A line typed on the phone's keys.
     */
    public static void type(String line) {
        s_input.add(line);
    }

    static void opened(PAbstractForm form) {
        synchronized (Screen.class) {
            s_forms.addFirst(form);
            if (s_screenThread == null) {
                s_screenThread = start("screen", () -> {
                    while (true) {
                        dispatch(s_input.take());
                    }
                });
                if (!"false".equals(System.getProperty("xpressa.console"))) {
                    start("console", () -> {
                        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
                        for (String line = in.readLine(); line != null; line = in.readLine()) {
                            type(line);
                        }
                    });
                }
            }
        }
        form.printForm();
    }

    static void closed(PAbstractForm form) {
        PAbstractForm top;
        synchronized (Screen.class) {
            if (s_forms.peekFirst() != form) {
                s_forms.remove(form);
                return;
            }
            s_forms.removeFirst();
            top = s_forms.peekFirst();
        }
        if (top != null) {
            top.printForm();
        }
    }

    static void waitUntilClosed(PAbstractForm form) throws InterruptedException {
        if (Thread.currentThread() == s_screenThread) {
            while (form.isOpen()) {
                dispatch(s_input.take());
            }
        } else {
            form.waitUntilClosed();
        }
    }

    private static void dispatch(String line) {
        PAbstractForm form = top();
        if (form == null) {
            System.out.println("(no form is open)");
            return;
        }
        form.typeLine(line.trim());
        if (form.isOpen() && form.m_bChanged && form == top()) {
            form.printForm();
        }
    }

    private interface Loop {
        void run() throws Exception;
    }

    private static Thread start(String name, Loop loop) {
        Thread thread = new Thread(() -> {
            try {
                loop.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, name);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }
}
