// Stand-in for Confluence's transaction synchronization manager; the plug-in calls none of its members.
package com.atlassian.confluence.core;

public class SynchronizationManager {

}
