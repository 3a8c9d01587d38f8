// Stand-in for Confluence's settings manager; the plug-in calls none of its members.
package com.atlassian.confluence.setup.settings;

public class SettingsManager {

}
