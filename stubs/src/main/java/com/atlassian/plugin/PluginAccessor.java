// Stand-in for Atlassian's plug-in accessor; the plug-in calls none of its members.
package com.atlassian.plugin;

public class PluginAccessor {

}
