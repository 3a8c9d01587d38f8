// Stand-in for Confluence's render context of a page.
package com.atlassian.confluence.renderer;

public class PageContext {

}
