package com.k15t.confluence.congree.integration;

import com.atlassian.confluence.content.render.xhtml.XmlEventReaderFactory;
import com.atlassian.confluence.content.render.xhtml.XmlOutputFactory;

import java.io.StringReader;
import java.io.StringWriter;

import javax.inject.Inject;
import javax.inject.Named;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;

@Named
public class ExtractTranslationEditorContentTransformer {

    private static final Logger logger = LoggerFactory.getLogger(ExtractTranslationEditorContentTransformer.class);

    @Inject
    private XmlEventReaderFactory xmlEventReaderFactory;

    @Inject
    @Qualifier("xmlFragmentOutputFactory")
    private XmlOutputFactory xmlFragmentOutputFactory;

    /**
     * Splits editor content into per-language entries of pageContent. Without sv-translation
     * macros or an original key, the whole content is stored as the original. The first cell of
     * each macro is then stored under its language parameter, and the one matching
     * originalLanguageKey also as default. A later macro with the same key overwrites an earlier
     * one.
     */
    public void transform(PageContent pageContent, String editorFormatContent, String originalLanguageKey) {
        long start = System.currentTimeMillis();

        try {
            // Add original language
            if (!TranslationUtils.hasTranslationMacro(editorFormatContent) || StringUtils.isEmpty(originalLanguageKey)) {
                // No translation macros, thus only original language should be added.
                pageContent.addOriginalLanguageContent(new LanguageContent(originalLanguageKey, editorFormatContent));
            }

            final XMLEventReader editorReader = xmlEventReaderFactory.createEditorXmlEventReader(new StringReader(editorFormatContent));
            // Mutates the shared injected factory so fragment writers need not produce well-formed
            // output.
            EditorFormatUtil.setNoValidateStructure(xmlFragmentOutputFactory);
            while(editorReader.hasNext()) {
                XMLEvent current = editorReader.nextEvent();
                if(current.isStartDocument()) {
                    continue;
                }
                if(current.isCharacters() && current.asCharacters().isWhiteSpace()) {
                    // ignore insignificant whitespace
                    continue;
                }
                // Only sv-translation tables are handled; all other events are read and discarded.
                if(EditorFormatUtil.isMacroElementStartEvent(current) &&
                        StringUtils.equals(TranslationUtils.MACRO_NAME, EditorFormatUtil.getAttributeValue(current, EditorFormatUtil.MACRO_NAME_ATTRIBUTE))) {

                    final String currentLanguageKey = EditorFormatUtil.getLanguageParameter(current);
                    final StringWriter macroOutputWriter = new StringWriter();
                    final XMLEventWriter macroEventWriter = xmlFragmentOutputFactory.createXMLEventWriter(macroOutputWriter);
                    // A macro that does not start directly with tr then td is skipped. Its events
                    // then flow on through this loop, so macros nested in it are still found.
                    if (getTranslationMacroContent(editorReader, macroEventWriter)) {
                        macroEventWriter.flush();
                        String currentContent = macroOutputWriter.toString();
                        // ...and enforce valid Xhtml.
                        currentContent = XhtmlUtil.enforceValidXhtml(currentContent);

                        if (StringUtils.equals(currentLanguageKey, originalLanguageKey)) {
                            pageContent.addOriginalLanguageContent(new LanguageContent(currentLanguageKey, currentContent));
                        } else {
                            pageContent.addLanguageContent(new LanguageContent(currentLanguageKey, currentContent));
                        }
                    }
                }
            }
        } catch (XMLStreamException e) {
            // Malformed editor XML surfaces to the caller as an unchecked exception.
            throw new RuntimeException(e);
        } finally {
            if (logger.isDebugEnabled()) {
                logger.debug("Time elapsed " + (System.currentTimeMillis() - start) + " ms");
            }
        }
    }

    // Writes the content of the macro's first cell if the macro starts with a tr followed by a td.
    private final boolean getTranslationMacroContent(XMLEventReader storageReader, XMLEventWriter eventWriter) throws XMLStreamException {
        boolean ignore = true;
        if(storageReader.hasNext()) {
            // The tr must be the very next event; whitespace text before it makes this return
            // false.
            XMLEvent current = storageReader.nextEvent();
            if (current.isStartElement() && current.asStartElement().getName().getLocalPart().equals("tr")) {
                current = storageReader.nextEvent();
                if (current.isStartElement() && current.asStartElement().getName().getLocalPart().equals("td")) {
                    // Writes the cell's inner content and leaves the reader after the closing td;
                    // later rows are scanned by the main loop.
                    EditorFormatUtil.writeUntilEndElement(storageReader, eventWriter, current);
                    return true;
                }
            }
        }
        return false;
    }
}
