// Stand-in for Confluence's base condition of a web fragment.
package com.atlassian.confluence.plugin.descriptor.web.conditions;

import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;

import java.util.Map;

public abstract class BaseConfluenceCondition {

    public boolean shouldDisplay(Map<String, Object> context) {
        return shouldDisplay((WebInterfaceContext) context.get("webInterfaceContext"));
    }

    protected abstract boolean shouldDisplay(WebInterfaceContext webInterfaceContext);
}
