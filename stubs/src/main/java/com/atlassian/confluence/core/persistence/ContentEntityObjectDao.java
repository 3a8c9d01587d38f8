// Stand-in for Confluence's content entity DAO; the plug-in calls none of its members.
package com.atlassian.confluence.core.persistence;

public class ContentEntityObjectDao {

}
