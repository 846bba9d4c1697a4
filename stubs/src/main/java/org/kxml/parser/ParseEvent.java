/*
 * Stand-in for kXML 1's parse event (kXML 1 is not served by a registry): its type (64 start tag,
 * 128 text, 16 end tag, 8 end of document), its element name and its text.
 */
package org.kxml.parser;

public class ParseEvent {

    private final int m_iType;
    private final String m_strName;
    private final String m_strText;

    ParseEvent(int type, String name, String text) {
        m_iType = type;
        m_strName = name;
        m_strText = text;
    }

    public int getType() {
        return m_iType;
    }

    public String getName() {
        return m_strName;
    }

    public String getText() {
        return m_strText;
    }
}
