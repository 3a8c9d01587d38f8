package com.k15t.confluence.congree.integration;

import java.io.IOException;
import java.io.StringWriter;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.ccil.cowan.tagsoup.Parser;
import org.ccil.cowan.tagsoup.XMLWriter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XhtmlUtil {

    private static final Logger logger = LoggerFactory.getLogger(XhtmlUtil.class);

    /**
     * Empty or null input gives an empty string; so does a parse failure, which is only logged.
     */
    public static String enforceValidXhtml(String pageContentFragment) {
        if (StringUtils.isEmpty(pageContentFragment)) {
            return "";
        }
        // just in case the pageContentFragment is not a validated page fragment (i.e. no root element), enclose it...
        pageContentFragment = "<div>" + pageContentFragment + "</div>";
        // ...and enforce valid Xhtml.
        try {

            final InputSource source = new InputSource(IOUtils.toInputStream(pageContentFragment, "UTF-8"));
            final Parser parser = new Parser();

            final StringWriter stringWriter = new StringWriter();
            final XMLWriter xmlWriter = new XMLWriter(stringWriter);
            parser.setContentHandler(xmlWriter);
            parser.setFeature("http://www.ccil.org/~cowan/tagsoup/features/ignorable-whitespace", true);
            parser.parse(source);
            String xhtml = stringWriter.toString();

            // remove initial XML header, the result is a fragment and not a whole document
            final String xmlHeader = "<?xml version=\"1.0\" standalone=\"yes\"?>\n";
            // Only this exact header string is stripped; any other header form stays in the
            // result.
            xhtml = StringUtils.replace(xhtml, xmlHeader, "");
            return xhtml;

        } catch (SAXException e) {
            logger.error(e.getMessage());
        } catch (IOException e) {
            logger.error(e.getMessage());
        }
        return "";
    }
}
