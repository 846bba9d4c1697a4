/*
 * Stand-in for the phone's SIP user agent: SIP over UDP on the phone's own address and SIP port
 * (see XpressaSettings). Requests go to the host and port of their Request-URI, responses back to
 * where their request came from. Incoming requests go to the started SipAgents of their method; an
 * INVITE that no agent takes is answered 180 Ringing and alerts the call manager.
 */
package com.brivovex.sip;

import com.brivovex.stapi.PAddress;
import com.brivovex.xpressa.sys.Shell;
import com.brivovex.xpressa.sys.XpressaSettings;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SipUserAgent implements Runnable {

    private static SipUserAgent s_instance;

    final List<SipAgent> m_agents = new CopyOnWriteArrayList<>();
    private final Map<String, SipResponse[]> m_pending = new ConcurrentHashMap<>();
    private final DatagramSocket m_socket;
    private final XpressaSettings m_settings = Shell.getXpressaSettings();

    private SipUserAgent() throws IOException {
        m_socket = new DatagramSocket(new InetSocketAddress(m_settings.getExternalIPAddress(),
                                                            m_settings.getSIPPort()));
        System.out.println("Phone " + m_settings.getExtension() + " listening for SIP on "
                + m_settings.getExternalIPAddress() + ":" + m_settings.getSIPPort());
        new Thread(this, "SipUserAgent").start();
    }

    public static synchronized SipUserAgent getInstance() {
        if (s_instance == null) {
            try {
                s_instance = new SipUserAgent();
            } catch (IOException e) {
                throw new IllegalStateException("Cannot open the SIP port", e);
            }
        }
        return s_instance;
    }

    public void postMessage(SipMessage message) throws IOException {
        InetSocketAddress destination;
        if (message instanceof SipRequest) {
            if (message.getHeaderFieldValue("Via") == null) {
                message.setHeaderFieldValue("Via", "SIP/2.0/UDP " + m_settings.getExternalIPAddress()
                        + ":" + m_settings.getSIPPort());
            }
            if (message.getHeaderFieldValue("Content-Length") == null) {
                message.setHeaderFieldValue("Content-Length", "" + message.getBody().length);
            }
            destination = hostOf(((SipRequest) message).getRequestURI());
        } else {
            destination = ((SipResponse) message).m_destination;
            if (destination == null) {
                destination = hostOf(message.getHeaderFieldValue("Via").replaceAll("^\\S+\\s+", ""));
            }
        }
        byte[] data = message.toBytes();
        System.out.println("SIP sent to " + destination.getHostString() + ":" + destination.getPort()
                + ": " + message.getStartLine());
        m_socket.send(new DatagramPacket(data, data.length, destination));
    }

    /**
     * Sends the request and waits for the response with the same Call-ID and CSeq; null after the
     * time-out.
     */
    public SipResponse sendRequest(SipRequest request) throws IOException, InterruptedException {
        String key = request.getHeaderFieldValue("Call-ID") + "/" + request.getHeaderFieldValue("CSeq");
        SipResponse[] slot = new SipResponse[1];
        m_pending.put(key, slot);
        synchronized (slot) {
            postMessage(request);
            slot.wait(Long.parseLong(m_settings.getValue("xpressa.sipTimeout", "4000")));
        }
        m_pending.remove(key);
        return slot[0];
    }

    /**
     * "sip:user@host:port;params" or "host:port" gives host and port (5060 when none is given).
     */
    static InetSocketAddress hostOf(String uri) {
        String rest = uri.replaceAll("^.*<|>.*$", "").replaceFirst("^sip:", "");
        rest = rest.substring(rest.indexOf('@') + 1).split("[;\\s]")[0];
        int colon = rest.indexOf(':');
        return colon == -1 ? new InetSocketAddress(rest, 5060)
                : new InetSocketAddress(rest.substring(0, colon), Integer.parseInt(rest.substring(colon + 1)));
    }

    public void run() {
        byte[] buffer = new byte[65536];
        while (true) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                m_socket.receive(packet);
                SipMessage message = SipMessage.parse(packet.getData(), packet.getLength(),
                        (InetSocketAddress) packet.getSocketAddress());
                if (message != null) {
                    dispatch(message);
                }
            } catch (Exception e) {
                System.out.println("SIP: bad message dropped: " + e);
            }
        }
    }

    private void dispatch(SipMessage message) throws IOException {
        String from = message.m_source.getHostString() + ":" + message.m_source.getPort();
        System.out.println("SIP received from " + from + ": " + message.getStartLine());
        if (message instanceof SipResponse) {
            SipResponse[] slot = m_pending.get(message.getHeaderFieldValue("Call-ID") + "/"
                    + message.getHeaderFieldValue("CSeq"));
            if (slot != null) {
                synchronized (slot) {
                    slot[0] = (SipResponse) message;
                    slot.notifyAll();
                }
            }
            return;
        }
        SipRequest request = (SipRequest) message;
        boolean bHandled = false;
        for (SipAgent agent : m_agents) {
            if (agent.m_strMethod.equalsIgnoreCase(request.getMethod())) {
                bHandled = true;
                new Thread(() -> agent.handleMessage(request), "SipAgent " + agent.m_strMethod).start();
            }
        }
        if (bHandled) {
            return;
        }
        if (request.getMethod().equals("INVITE")) {
            postMessage(request.buildResponse(180, "Ringing"));
            String caller = request.getHeaderFieldValue("From").replaceAll("^.*<|>.*$|;.*$", "");
            Shell.getCallManager().inboundCall(new PAddress(caller));
        } else if (!request.getMethod().equals("ACK")) {
            System.out.println(new String(request.toBytes(), "ISO-8859-1"));
            postMessage(request.buildResponse(501, "Not Implemented"));
        }
    }
}
