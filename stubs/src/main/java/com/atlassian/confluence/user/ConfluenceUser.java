// Stand-in for Confluence's user.
package com.atlassian.confluence.user;

import com.atlassian.user.User;

/**
 * A class here; Confluence's ConfluenceUser is an interface.
 */
public class ConfluenceUser implements User {

    private final String name;

    public ConfluenceUser(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getLowerName() {
        return name.toLowerCase();
    }
}
