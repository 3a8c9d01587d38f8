// Stand-in for SAL's URL modes.
package com.atlassian.sal.api;

public enum UrlMode {
    CANONICAL
}
