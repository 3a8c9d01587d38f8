// Stand-in for Confluence's drafts helper; the plug-in calls none of its members.
package com.atlassian.confluence.pages;

public class DraftsTransitionHelper {

}
