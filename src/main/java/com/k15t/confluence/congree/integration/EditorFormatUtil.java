/*
 * Helpers for walking Confluence editor-format XHTML as StAX events. Macros show up as XHTML table
 * start elements that carry the macro name and parameters in data attributes. The helpers
 * recognise them and read those attributes, including the language parameter. They can also copy
 * or skip everything up to an element's matching end tag. The public writeUntilEndElement
 * overloads wrap a writer or a list in one small add/flush interface, so a single depth-counting
 * loop serves both targets and the skip case.
 */
package com.k15t.confluence.congree.integration;

import com.atlassian.confluence.content.render.xhtml.XmlOutputFactory;

import java.util.List;

import javax.annotation.Nullable;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.XMLEvent;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EditorFormatUtil {

    private static final Logger logger = LoggerFactory.getLogger(EditorFormatUtil.class);

    /**
     * Prefix is the empty string, and the private equals compares prefixes too, so only unprefixed
     * XHTML table elements count as macros.
     */
    public static final QName MACRO_ELEMENT = new QName("http://www.w3.org/1999/xhtml", "table", "");

    /**
     * No namespace: matched as a plain attribute name on the macro table.
     */
    public static final QName MACRO_NAME_ATTRIBUTE = new QName("", "data-macro-name", "");

    public static final QName MACRO_PARAMETERS = new QName("", "data-macro-parameters", "");

    /**
     * Switches off Woodstox structure validation on the given factory when it supports it,
     * otherwise only warns; it mutates and returns the same factory so the call can be chained.
     */
    static public XmlOutputFactory setNoValidateStructure(final XmlOutputFactory xmlFragmentOutputFactory) {
        // set ValidateStructure to false - we usually deal with Fragments that need not be well formed
        if (xmlFragmentOutputFactory.isPropertySupported("com.ctc.wstx.outputValidateStructure")) {
            xmlFragmentOutputFactory.setProperty("com.ctc.wstx.outputValidateStructure", false);
        } else {
            logger.warn("XmlOutputFactory does not support com.ctc.wstx.outputValidateStructure - this might make Xml operations on fragments fail ");
        }
        return xmlFragmentOutputFactory;
    }

    /**
     * True only for a start element whose local part, namespace URI and prefix all equal
     * MACRO_ELEMENT's.
     */
    static public boolean isMacroElementStartEvent(final XMLEvent event) {
        return event.isStartElement() && equals(MACRO_ELEMENT, event.asStartElement().getName());
    }

    /**
     * Returns null for any non-start event and for a start element lacking the attribute.
     */
    static public String getAttributeValue(final XMLEvent startElement, final QName attribute) {
        if (startElement.isStartElement()) {
            final Attribute attr = startElement.asStartElement().getAttributeByName(attribute);
            if (attr != null) {
                return attr.getValue();
            }
        }
        return null;
    }

    /**
     * Unlike QName.equals, which ignores the prefix, this also requires equal prefixes.
     */
    static private boolean equals(final QName q1, final QName q2) {
        return q1.getLocalPart().equals(q2.getLocalPart()) && q1.getNamespaceURI().equals(q2.getNamespaceURI()) && q1.getPrefix().equals(q2.getPrefix());
    }

    /**
     * Takes everything after the first "language=" in the parameters attribute, e.g.
     * "language=fr|x=y" gives "fr|x=y"; no such marker gives "", and a missing attribute gives
     * null.
     */
    public static String getLanguageParameter(XMLEvent current) {
        final String parameters = getAttributeValue(current, MACRO_PARAMETERS);
        return StringUtils.substringAfter(parameters, "language=");
    }

    /**
     * Consumes events up to and including the matching end element without keeping any of them.
     */
    public static XMLEvent skipUntilEndElement(final XMLEventReader reader, final XMLEvent startEvent) throws XMLStreamException {
        return writeUntilEndElement(reader, (XmlAddAndFlushable) null, startEvent);
    }

    /**
     * Adapts an XMLEventWriter; flush is forwarded to it.
     */
    public static XMLEvent writeUntilEndElement(final XMLEventReader reader, final @Nullable XMLEventWriter writer,
                                                final XMLEvent startEvent) throws XMLStreamException {
        final XmlAddAndFlushable adapter;
        if (writer == null) {
            adapter = null;
        } else {
            adapter = new XmlAddAndFlushable() {

                @Override
                public void add(final XMLEvent xmlEvent) throws XMLStreamException {
                    writer.add(xmlEvent);
                }

                @Override
                public void flush() throws XMLStreamException {
                    writer.flush();
                }
            };
        }
        return writeUntilEndElement(reader,adapter, startEvent);
    }

    /**
     * Collects events into the list; flush does nothing because a list needs none.
     */
    public static XMLEvent writeUntilEndElement(final XMLEventReader reader, final @Nullable List<XMLEvent> writer,
                                                final XMLEvent startEvent) throws XMLStreamException {
        final XmlAddAndFlushable adapter;
        if (writer == null) {
            adapter = null;
        } else {
            adapter = new XmlAddAndFlushable() {

                @Override
                public void add(final XMLEvent xmlEvent) throws XMLStreamException {
                    writer.add(xmlEvent);
                }

                @Override
                public void flush() throws XMLStreamException {
                    // no op
                }
            };
        }
        return writeUntilEndElement(reader, adapter, startEvent);
    }

    private static interface XmlAddAndFlushable {
        void add(final XMLEvent xmlEvent) throws XMLStreamException;

        void flush() throws XMLStreamException;
    }

    /**
     * Counts open elements starting from 1 for startEvent. Trace for <table><tr></tr></table>:
     * <tr> raises the depth to 2, </tr> lowers it to 1 and is passed on, and </table> reaches 0
     * and is returned without being passed on. If the reader runs dry first, the last event read
     * is returned, or null if none was read.
     */
    private static XMLEvent writeUntilEndElement(final XMLEventReader reader, final @Nullable XmlAddAndFlushable writer,
                                                final XMLEvent startEvent) throws XMLStreamException {
        int startElements = 1; // we are already inside the start element
        if (startEvent == null) {
            startElements = 0;
        }
        Validate.isTrue(startEvent.isStartElement());
        XMLEvent current = null;
        while (reader.hasNext() && startElements > 0) {
            current = reader.nextEvent();
            if (current.isEndElement()) {
                if (--startElements == 0) {
                    // Throws IllegalArgumentException when the end tag closing depth 0 has a
                    // different name from startEvent.
                    Validate.isTrue(current.asEndElement().getName().equals(startEvent.asStartElement().getName()),
                            "The XHTML string is not well-formed, expected end element for "
                            + startEvent.asStartElement().getName() + ", but got " + current.asEndElement().getName());
                    return current;
                }
            } else if (current.isStartElement()) {
                startElements++;
            }
            // Nested events are passed on only when a target exists; the closing end element never
            // reaches this point.
            if (writer != null) {
                writer.add(current);
            }
        }
        return current;
    }
}
