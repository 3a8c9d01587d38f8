// Stand-in for Confluence's failed XHTML conversion.
package com.atlassian.confluence.content.render.xhtml;

public class XhtmlException extends Exception {

}
