/*
 * Starts the call announcement feature: launching the application creates one voice ringer hook
 * bound to this application instance.
 */
package com.brivovex.xpressa.samples.callannouncement;

import com.brivovex.xpressa.Application;

public class CallAnnouncement extends Application
{

    public static void onLoad()
    {
    }

    public void main( String[] args )
    {
        new VoiceRingerHook(this);
    }

    public static void onUnload()
    {
    }
}
