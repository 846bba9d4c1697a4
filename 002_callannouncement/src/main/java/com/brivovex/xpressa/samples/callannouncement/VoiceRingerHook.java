/*
 * Announces incoming callers aloud by turning the caller address into a text-to-speech request,
 * downloading the spoken audio and playing it. The constructor adds an inner connection listener
 * to the shell's call manager and installs itself as ringer hook 2, so an announcement can start
 * from either path. When a call alerts inbound, the listener builds ringer hook data from the
 * caller address, stores it in the shared field and calls hookAction, which passes a string from
 * that data to playSound. playSound parses the string, builds the request URL, opens it and plays
 * the stream on the in-focus call or, failing that, through the media manager.
 */
package com.brivovex.xpressa.samples.callannouncement;

import com.brivovex.stapi.PAddress;
import com.brivovex.stapi.PCall;
import com.brivovex.stapi.PCallManager;
import com.brivovex.stapi.PMediaManager;
import com.brivovex.stapi.event.PConnectionEvent;
import com.brivovex.stapi.event.PConnectionListener;
import com.brivovex.xpressa.Application;
import com.brivovex.xpressa.hook.Hook;
import com.brivovex.xpressa.hook.HookData;
import com.brivovex.xpressa.hook.RingerHookData;
import com.brivovex.xpressa.sys.HookManager;
import com.brivovex.xpressa.sys.Shell;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class VoiceRingerHook implements Hook {
    Application application;

    PCallManager pCallManager;

    pConnectionListener connectionListener;

    /**
     * Shared with the inner listener, which replaces it on each inbound alerting call; it holds
     * null until the first such call.
     */
    RingerHookData ringerHookData;

    HookManager hookManager;

    /**
     * Needs a running shell, since both the call manager and the hook manager come from Shell; the
     * application reference is only stored.
     */
    public VoiceRingerHook(Application app) {
        application = app;

        pCallManager = Shell.getCallManager();
        connectionListener = new pConnectionListener();
        // Inbound calls reach playSound through this listener directly, whether or not the hook
        // manager ever invokes the installed hook.
        pCallManager.addConnectionListener(connectionListener);

        hookManager = Shell.getHookManager();
        // 2 is the ringer hook code
        hookManager.installHook(2, this);
        // The field has not been assigned yet, so its default null is what gets passed here.
        hookManager.executeHook(2, ringerHookData);
    }

    /**
     * The ringer hook data, from the phone or from the listener, supplies the address. With no
     * data, as when the constructor runs the hook before any call, nothing is announced.
     */
    public void hookAction(HookData hookdata) {
        // The cast assumes any non-null HookData given here is a RingerHookData; another type
        // throws ClassCastException, which playSound's catch does not cover.
        if (hookdata != null)
            playSound(((RingerHookData) hookdata).getDefaultRingfile());
    }

    /**
     * Builds a text-to-speech request announcing the caller and plays the
     * returned audio on the in-focus call, or through the media manager when
     * there is none. Numeric user parts are spelled out digit by digit.
     */
    public void playSound(String addr) {
        // Any exception here, including from a null address, a malformed URL or a failed download,
        // lands in the final catch and ends the method with no sound and no error.
        try {
            // The in-focus call is read before the network request, so the audio goes to whichever
            // call had focus when the announcement began.
            PCall inFocusCall = Shell.getCallManager().getInFocusCall();
            URL url = null;
            String dstAddr = addr;
            try {
                // The first token before ':' is discarded: "sip:alice@pbx" leaves tempStr as
                // "alice@pbx", and anything after a second ':' is ignored. Without a ':' the
                // second nextToken throws, and the outer NoSuchElementException handler parses the
                // whole string instead.
                StringTokenizer tokenAddrStr = new StringTokenizer(dstAddr,
                        ":");
                tokenAddrStr.nextToken();
                String tempStr = tokenAddrStr.nextToken();
                try {
                    StringTokenizer tokenStr = new StringTokenizer(tempStr,
                            "@");
                    // Both parts are URL-encoded before use; a string without '@' throws at the
                    // second nextToken and falls to the host-less handling below.
                    String username = encode(tokenStr.nextToken());
                    String location = encode(tokenStr.nextToken());
                    try {
                        // Digits are spelled one by one with a '+' (an encoded space) after each,
                        // so "1234" becomes "1+2+3+4+", and the trailing '+' separates it from
                        // "at". Digit strings too long for a long fail the parse and are read as
                        // text.
                        Long.parseLong(username);
                        int length = username.length();
                        String tempUsername = "";

                        for (int i = 0; i < length; i++) {
                            tempUsername += username.substring(i, i + 1) + "+";
                        }
                        username = tempUsername;

                        url = new URL(
                                "http://www.bell-labs.com/cgi-user/tts/voicestts-nj?"
                                        + "voice=man&text="
                                        + "an+incoming+call+from+" + username
                                        + "at+" + location + "&audio=.wav"
                                        + "&ofage=on");
                    } catch (NumberFormatException nfe) {
                        // Text user names are read as a word: "sip:alice@pbx" gives the text
                        // an+incoming+call+from+alice+at+pbx.
                        url = new URL(
                                "http://www.bell-labs.com/cgi-user/tts/voicestts-nj?"
                                        + "voice=man&text="
                                        + "an+incoming+call+from+" + username
                                        + "+at+" + location + "&audio=.wav"
                                        + "&ofage=on");
                    }
                } catch (NoSuchElementException nse) {
                    try {
                        // With no host part, the spelled number gets no trailing '+', since
                        // nothing follows it: "sip:5551" gives 5+5+5+1. A string that parses as a
                        // long is not encoded.
                        Long.parseLong(tempStr);
                        int length = tempStr.length();
                        String tempUserNumber = "";

                        for (int i = 0; i < length; i++) {
                            if (i == length - 1) {
                                tempUserNumber += tempStr
                                        .substring(i, i + 1);
                            } else {
                                tempUserNumber += tempStr.substring(i, i + 1)
                                        + "+";
                            }
                        }
                        tempStr = tempUserNumber;

                        url = new URL(
                                "http://www.bell-labs.com/cgi-user/tts/voicestts-nj?"
                                        + "voice=man&text="
                                        + "an+incoming+call+from+" + tempStr
                                        + "&audio=.wav" + "&ofage=on");
                    } catch (NumberFormatException nfe) {
                        // Non-numeric names without a host, such as "sip:alice", are encoded and
                        // read as a single word.
                        url = new URL(
                                "http://www.bell-labs.com/cgi-user/tts/voicestts-nj?"
                                        + "voice=man&text="
                                        + "an+incoming+call+from+"
                                        + encode(tempStr)
                                        + "&audio=.wav"
                                        + "&ofage=on");
                    }
                }
            } catch (NoSuchElementException nse1) {
                // Reached when the address has no ':' or is empty; the same '@' split and spelling
                // rules apply to the whole string, so "1234@pbx" reads as 1+2+3+4+at+pbx.
                try {
                    StringTokenizer tokenStr = new StringTokenizer(dstAddr,
                            "@");
                    String username = encode(tokenStr.nextToken());
                    String location = encode(tokenStr.nextToken());
                    try {
                        Long.parseLong(username);
                        int length = username.length();
                        String tempUsername = "";

                        for (int i = 0; i < length; i++) {
                            tempUsername += username.substring(i, i + 1) + "+";
                        }
                        username = tempUsername;

                        url = new URL(
                                "http://www.bell-labs.com/cgi-user/tts/voicestts-nj?"
                                        + "voice=man&text="
                                        + "an+incoming+call+from+" + username
                                        + "at+" + location + "&audio=.wav"
                                        + "&ofage=on");
                    } catch (NumberFormatException nfe1) {
                        url = new URL(
                                "http://www.bell-labs.com/cgi-user/tts/voicestts-nj?"
                                        + "voice=man&text="
                                        + "an+incoming+call+from+" + username
                                        + "+at+" + location + "&audio=.wav"
                                        + "&ofage=on");
                    }
                } catch (NoSuchElementException nse12) {
                    try {
                        // An empty address ends up here too: parseLong("") fails, so the text is
                        // just an+incoming+call+from+ with nothing after it.
                        Long.parseLong(dstAddr);
                        int length = dstAddr.length();
                        String tempUserNumber = "";

                        for (int i = 0; i < length; i++) {
                            if (i == length - 1) {
                                tempUserNumber += dstAddr.substring(i, i + 1);
                            } else {
                                tempUserNumber += dstAddr.substring(i, i + 1)
                                        + "+";
                            }
                        }
                        dstAddr = tempUserNumber;

                        url = new URL(
                                "http://www.bell-labs.com/cgi-user/tts/voicestts-nj?"
                                        + "voice=man&text="
                                        + "an+incoming+call+from+" + dstAddr
                                        + "&audio=.wav" + "&ofage=on");
                    } catch (NumberFormatException nfe2) {
                        url = new URL(
                                "http://www.bell-labs.com/cgi-user/tts/voicestts-nj?"
                                        + "voice=man&text="
                                        + "an+incoming+call+from+"
                                        + encode(dstAddr)
                                        + "&audio=.wav"
                                        + "&ofage=on");
                    }
                }
            }

            // Every path above either assigns url or throws before reaching this line, so url is
            // set here.
            InputStream is = url.openStream();
            if (is != null) {
                if (inFocusCall != null) {
                    try {
                        // Exceptions from playback are swallowed, so a failed play gives no sound
                        // and no error.
                        inFocusCall.playSound(is,
                                true, true, false);
                    } catch (Exception pe) {
                    }
                } else {
                    // When there is no in-focus call, the sound goes through the shell's media
                    // manager instead.
                    PMediaManager mediaManager = Shell.getMediaManager();

                    try {
                        mediaManager.playSound(is, true);
                    } catch (Exception mce) {
                    }
                }
            }
        } catch (Exception ce) {
        }
    }

    /**
     * The one-argument URLEncoder.encode uses the platform's default charset and turns spaces into
     * '+'.
     */
    private static String encode(String s) {
        return URLEncoder.encode(s);
    }

    /**
     * Only inbound alerting does anything; the other callbacks are empty bodies that
     * PConnectionListener requires.
     */
    class pConnectionListener implements PConnectionListener {
        PAddress callerAddress;

        PCall aCall;

        public void callCreated(PConnectionEvent pve) {
        }

        public void callDestroyed(PConnectionEvent pve) {
        }

        public void callHeld(PConnectionEvent pve) {
        }

        public void callReleased(PConnectionEvent pve) {
        }

        public void connectionConnected(PConnectionEvent pve) {
        }

        public void connectionDisconnected(PConnectionEvent pve) {
        }

        public void connectionFailed(PConnectionEvent pve) {
        }

        /**
         * Events without an address are ignored. The caller's PAddress and call are recorded, new
         * hook data replaces the shared field, and hookAction is called directly, so the request
         * is built and the audio opened within this callback.
         */
        public void connectionInboundAlerting(PConnectionEvent pve) {
            if (pve.getAddress() != null) {
                callerAddress = pve.getAddress();
                aCall = pve.getCall();
                ringerHookData = new RingerHookData(callerAddress, callerAddress
                        .getAddress());
                hookAction(ringerHookData);
            }
        }

        public void connectionOutboundAlerting(PConnectionEvent pve) {
        }

        public void connectionTrying(PConnectionEvent pve) {
        }

        public void connectionUnknown(PConnectionEvent pve) {
        }
    }
}
