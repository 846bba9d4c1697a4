/*
 * Stand-in for the phone's shell: the one place the applications reach the phone's services.
 */
package com.brivovex.xpressa.sys;

import com.brivovex.stapi.PCallManager;
import com.brivovex.stapi.PMediaManager;

public class Shell {

    private static Shell s_instance;
    private static final XpressaSettings s_settings = new XpressaSettings();
    private static final HookManager s_hookManager = new HookManager();
    private static final PCallManager s_callManager = new PCallManager();
    private static final PMediaManager s_mediaManager = new PMediaManager();

    private final DialingStrategy m_dialingStrategy = new DialingStrategy();

    public static synchronized Shell getInstance() {
        if (s_instance == null) {
            s_instance = new Shell();
        }
        return s_instance;
    }

    public DialingStrategy getDialingStrategy() {
        return m_dialingStrategy;
    }

    public static PCallManager getCallManager() {
        return s_callManager;
    }

    public static HookManager getHookManager() {
        return s_hookManager;
    }

    public static PMediaManager getMediaManager() {
        return s_mediaManager;
    }

    public static XpressaSettings getXpressaSettings() {
        return s_settings;
    }
}
