/*
 * Stand-in for the phone's SIP message: start line, headers (names compared without regard to
 * case) and body, in the text format of SIP.
 */
package com.brivovex.sip;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public abstract class SipMessage {

    private final List<String[]> m_headers = new ArrayList<>();
    private byte[] m_body = new byte[0];

    /** Where a received message came from. */
    InetSocketAddress m_source;

    public String getHeaderFieldValue(String name) {
        for (String[] header : m_headers) {
            if (header[0].equalsIgnoreCase(name)) {
                return header[1];
            }
        }
        return null;
    }

    public void setHeaderFieldValue(String name, String value) {
        for (String[] header : m_headers) {
            if (header[0].equalsIgnoreCase(name)) {
                header[1] = value;
                return;
            }
        }
        m_headers.add(new String[] {name, value});
    }

    public byte[] getBody() {
        return m_body;
    }

    public void setBody(byte[] body) {
        m_body = body;
    }

    abstract String getStartLine();

    byte[] toBytes() {
        StringBuilder text = new StringBuilder(getStartLine()).append("\r\n");
        for (String[] header : m_headers) {
            text.append(header[0]).append(": ").append(header[1]).append("\r\n");
        }
        text.append("\r\n");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(text.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.writeBytes(m_body);
        return out.toByteArray();
    }

    /**
     * Parses one datagram; returns null for one that is not a SIP message.
     */
    static SipMessage parse(byte[] data, int length, InetSocketAddress source) {
        String text = new String(data, 0, length, StandardCharsets.ISO_8859_1);
        int end = text.indexOf("\r\n\r\n");
        if (end == -1) {
            return null;
        }
        String[] lines = text.substring(0, end).split("\r\n");
        String[] start = lines[0].split(" ", 3);
        if (start.length < 3) {
            return null;
        }
        SipMessage message;
        if (start[0].startsWith("SIP/")) {
            message = new SipResponse(Integer.parseInt(start[1]), start[2]);
        } else {
            SipRequest request = new SipRequest();
            request.setRequestHeader(start[0], start[1]);
            message = request;
        }
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) {
                message.setHeaderFieldValue(lines[i].substring(0, colon).trim(),
                                            lines[i].substring(colon + 1).trim());
            }
        }
        int bodyStart = end + 4;
        String contentLength = message.getHeaderFieldValue("Content-Length");
        int bodyLength = length - bodyStart;
        if (contentLength != null) {
            bodyLength = Math.min(bodyLength, Integer.parseInt(contentLength.trim()));
        }
        byte[] body = new byte[bodyLength];
        System.arraycopy(data, bodyStart, body, 0, bodyLength);
        message.setBody(body);
        message.m_source = source;
        return message;
    }
}
