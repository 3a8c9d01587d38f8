// Stand-in for Confluence's user accessor; the plug-in calls none of its members.
package com.atlassian.confluence.user;

public class UserAccessor {

}
