// Stand-in for Atlassian's event publisher; the plug-in calls none of its members.
package com.atlassian.event.api;

public class EventPublisher {

}
