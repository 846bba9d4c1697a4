/*
 * Stand-in for the phone SDK's ringer hook data: the caller's address and the ring file name.
 */
package com.brivovex.xpressa.hook;

import com.brivovex.stapi.PAddress;

public class RingerHookData extends HookData {

    private String m_strRingfile;

    public RingerHookData(PAddress address, String ringfile) {
        m_strRingfile = ringfile;
    }

    public String getDefaultRingfile() {
        return m_strRingfile;
    }
}
