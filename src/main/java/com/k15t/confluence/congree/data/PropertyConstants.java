/*
 * Holds the key names for the page-context property, its search field and space info.
 */
package com.k15t.confluence.congree.data;

public class PropertyConstants
{
    public static final String PAGE_CONTEXT_CONTENT_PROPERTY_KEY = "K15tCongreePageContext";
    public static final String PAGE_CONTEXT_LUCENE_INDEX_EXTRACTOR_KEY = "K15tCongreePageContext";
    public static final String SPACE_INFO_PROPERTY_NAME = "K15tCongreeSpaceInfo";
}
