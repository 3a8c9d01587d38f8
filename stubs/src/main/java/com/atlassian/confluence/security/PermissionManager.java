// Stand-in for Confluence's permission manager: the administrators are the names the host is given.
package com.atlassian.confluence.security;

import com.atlassian.user.User;

import java.util.Set;

public class PermissionManager {

    private final Set<String> administrators;

    public PermissionManager(Set<String> administrators) {
        this.administrators = administrators;
    }

    public boolean isConfluenceAdministrator(User user) {
        return user != null && administrators.contains(user.getName());
    }
}
