// Stand-in for SAL's user manager: the request's user name, or null for an anonymous request.
package com.atlassian.sal.api.user;

import javax.servlet.http.HttpServletRequest;

public class UserManager {

    public String getRemoteUser(HttpServletRequest request) {
        return request.getRemoteUser();
    }
}
