/*
 * Stand-in for kXML 1's pull parser (kXML 1 is not served by a registry), handing the parsing on
 * to the JDK's StAX pull parser.
 */
package org.kxml.parser;

import java.io.IOException;
import java.io.Reader;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class XmlParser {

    private final XMLStreamReader m_reader;

    public XmlParser(Reader reader) throws IOException {
        try {
            XMLInputFactory factory = XMLInputFactory.newInstance();
            factory.setProperty(XMLInputFactory.IS_COALESCING, true);
            factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            m_reader = factory.createXMLStreamReader(reader);
        } catch (XMLStreamException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    public ParseEvent read() throws IOException {
        try {
            while (true) {
                switch (m_reader.next()) {
                    case XMLStreamConstants.START_ELEMENT:
                        return new ParseEvent(64, m_reader.getLocalName(), null);
                    case XMLStreamConstants.CHARACTERS:
                    case XMLStreamConstants.CDATA:
                    case XMLStreamConstants.SPACE:
                        return new ParseEvent(128, null, m_reader.getText());
                    case XMLStreamConstants.END_ELEMENT:
                        return new ParseEvent(16, m_reader.getLocalName(), null);
                    case XMLStreamConstants.END_DOCUMENT:
                        return new ParseEvent(8, null, null);
                    default:
                        break;
                }
            }
        } catch (XMLStreamException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
