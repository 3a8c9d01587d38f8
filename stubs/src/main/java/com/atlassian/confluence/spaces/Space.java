// Stand-in for Confluence's space.
package com.atlassian.confluence.spaces;

/**
 * Key only, unlike Confluence's space.
 */
public class Space {

    private final String key;

    public Space(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
