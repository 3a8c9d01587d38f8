// Stand-in for Atlassian's template renderer; the apps' pages are plain HTML here.
package com.atlassian.templaterenderer;

public class TemplateRenderer {

}
