// Stand-in for Confluence's editor format service: the host's bodies are in editor format already.
package com.atlassian.confluence.xhtml.api;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.XhtmlException;

import javax.xml.stream.XMLStreamException;

public class EditorFormatService {

    public String convertStorageToEdit(String storageFormat, ConversionContext context) throws XMLStreamException, XhtmlException {
        return storageFormat;
    }
}
