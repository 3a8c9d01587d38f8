// Stand-in for Confluence's index field.
package com.atlassian.confluence.plugins.index.api;

public class FieldDescriptor {

    public enum Store { YES }

    public enum Index { ANALYZED }

    private final String name;

    private final String value;

    /**
     * This stub drops store and index, unlike Confluence's field, which keeps them.
     */
    public FieldDescriptor(String name, String value, Store store, Index index) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
