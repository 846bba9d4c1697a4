package edu.columbia.coms6901.brivovex.pingim;

import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A phone or device on SIP port 5060 of a 127.x address, talking raw SIP text with PingIM, phone 101
 * at 127.0.0.1:5060.
 */
class SipPeer {

    private static int s_iCallId = 0;

    private final String m_strAddress;
    private final DatagramSocket m_socket;
    /** Datagrams received and not yet awaited. */
    private final List<String> m_received = new ArrayList<>();

    SipPeer(String address) throws IOException {
        m_strAddress = address;
        m_socket = new DatagramSocket(new InetSocketAddress(address, 5060));
    }

    /**
     * Sends PingIM a request from the given SIP address; returns its Call-ID header line.
     */
    String send(String method, String from, String body, String... headers) throws IOException {
        String callId = "Call-ID: test-" + (++s_iCallId) + "@" + m_strAddress;
        StringBuilder text = new StringBuilder(method + " sip:101@127.0.0.1 SIP/2.0\r\nFrom: " + from
                + "\r\nTo: sip:101@127.0.0.1\r\n" + callId + "\r\nCSeq: 1 " + method + "\r\n");
        for (String header : headers) {
            text.append(header).append("\r\n");
        }
        text.append("Content-Length: ").append(body.length()).append("\r\n\r\n").append(body);
        byte[] data = text.toString().getBytes(StandardCharsets.ISO_8859_1);
        m_socket.send(new DatagramPacket(data, data.length, new InetSocketAddress("127.0.0.1", 5060)));
        return callId;
    }

    /**
     * The first datagram, received so far or within 15 s, whose start line begins with the prefix and
     * whose text holds the part; the others are kept for later calls.
     */
    String await(String prefix, String part) throws IOException {
        long end = System.currentTimeMillis() + 15000;
        for (int i = 0; ; i++) {
            if (i == m_received.size()) {
                String text = receive(end - System.currentTimeMillis());
                if (text == null) {
                    fail(m_strAddress + " got no " + prefix + " holding " + part);
                }
                m_received.add(text);
            }
            if (m_received.get(i).startsWith(prefix) && m_received.get(i).contains(part)) {
                return m_received.remove(i);
            }
        }
    }

    /**
     * The status code of the response to the request with the given Call-ID line.
     */
    int status(String callId) throws IOException {
        return Integer.parseInt(await("SIP/2.0 ", callId).substring(8, 11));
    }

    /**
     * Forgets what came so far.
     */
    void clear() throws IOException {
        m_received.clear();
        while (receive(200) != null) {
            // dropped
        }
    }

    void close() {
        m_socket.close();
    }

    private String receive(long timeout) throws IOException {
        DatagramPacket packet = new DatagramPacket(new byte[65536], 65536);
        m_socket.setSoTimeout((int) Math.max(1, timeout));
        try {
            m_socket.receive(packet);
        } catch (SocketTimeoutException e) {
            return null;
        }
        return new String(packet.getData(), 0, packet.getLength(), StandardCharsets.ISO_8859_1);
    }
}
