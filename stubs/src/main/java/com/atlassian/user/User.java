// Stand-in for Atlassian's user: a principal.
package com.atlassian.user;

import java.security.Principal;

public interface User extends Principal {

}
