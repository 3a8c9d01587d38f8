// Stand-in for Confluence's indexed content types.
package com.atlassian.confluence.search.service;

public enum ContentTypeEnum {

    /**
     * Only PAGE here; Confluence defines more content types.
     */
    PAGE("page");

    private final String representation;

    ContentTypeEnum(String representation) {
        this.representation = representation;
    }

    public String getRepresentation() {
        return representation;
    }
}
