// Stand-in for Confluence's space property.
package com.atlassian.confluence.api.model.content;

import com.atlassian.confluence.api.model.JsonString;

public class JsonSpaceProperty {

    private final JsonString value;

    public JsonSpaceProperty(JsonString value) {
        this.value = value;
    }

    public JsonString getValue() {
        return value;
    }
}
