// Stand-in for Confluence's XML output factory of fragments: hands on to Woodstox.
package com.atlassian.confluence.content.render.xhtml;

import com.ctc.wstx.stax.WstxOutputFactory;

import java.io.Writer;

import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;

public class XmlOutputFactory {

    private final XMLOutputFactory outputFactory = new WstxOutputFactory();

    public boolean isPropertySupported(String name) {
        return outputFactory.isPropertySupported(name);
    }

    public void setProperty(String name, Object value) {
        outputFactory.setProperty(name, value);
    }

    public XMLEventWriter createXMLEventWriter(Writer writer) throws XMLStreamException {
        return outputFactory.createXMLEventWriter(writer);
    }
}
