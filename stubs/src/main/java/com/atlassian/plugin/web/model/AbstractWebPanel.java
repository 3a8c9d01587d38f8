// Stand-in for Atlassian's web panel: the HTML it renders for a context.
package com.atlassian.plugin.web.model;

import com.atlassian.plugin.PluginAccessor;

import java.util.Map;

public abstract class AbstractWebPanel {

    protected AbstractWebPanel(PluginAccessor pluginAccessor) {
    }

    public abstract String getHtml(Map<String, Object> context);
}
