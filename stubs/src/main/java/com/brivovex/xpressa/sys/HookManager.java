/*
 * Stand-in for the phone's hook manager: hooks installed per type run in order until one
 * terminates the data.
 */
package com.brivovex.xpressa.sys;

import com.brivovex.xpressa.hook.Hook;
import com.brivovex.xpressa.hook.HookData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HookManager {

    private final Map<Integer, List<Hook>> m_hooks = new HashMap<>();

    public synchronized void installHook(int type, Hook hook) {
        m_hooks.computeIfAbsent(type, t -> new ArrayList<>()).add(hook);
    }

    /**
     * With null data there is no event, so nothing runs.
     */
    public void executeHook(int type, HookData data) {
        if (data == null) {
            return;
        }
        List<Hook> hooks;
        synchronized (this) {
            hooks = new ArrayList<>(m_hooks.getOrDefault(type, new ArrayList<>()));
        }
        for (Hook hook : hooks) {
            hook.hookAction(data);
            if (data.isTerminated()) {
                break;
            }
        }
    }
}
