// Stand-in for Confluence's XML event reader factory: reads a fragment inside one root element in the XHTML namespace.
package com.atlassian.confluence.content.render.xhtml;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

import org.apache.commons.io.IOUtils;

public class XmlEventReaderFactory {

    private final XMLInputFactory inputFactory = XMLInputFactory.newInstance();

    public XMLEventReader createEditorXmlEventReader(Reader reader) throws XMLStreamException {
        try {
            return inputFactory.createXMLEventReader(new StringReader(
                    "<div xmlns=\"http://www.w3.org/1999/xhtml\">" + IOUtils.toString(reader) + "</div>"));
        } catch (IOException e) {
            throw new XMLStreamException(e);
        }
    }
}
