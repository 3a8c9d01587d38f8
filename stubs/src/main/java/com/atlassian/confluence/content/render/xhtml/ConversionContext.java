// Stand-in for Confluence's context of a content conversion.
package com.atlassian.confluence.content.render.xhtml;

public interface ConversionContext {

}
