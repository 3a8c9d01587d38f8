// Stand-in for SAL's locale resolver; the plug-in calls none of its members.
package com.atlassian.sal.api.message;

public class LocaleResolver {

}
