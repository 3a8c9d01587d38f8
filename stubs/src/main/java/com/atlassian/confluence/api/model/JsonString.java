// Stand-in for Confluence's JSON text value.
package com.atlassian.confluence.api.model;

public class JsonString {

    private final String value;

    public JsonString(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
