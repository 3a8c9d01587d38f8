// Stand-in for Confluence's failed search.
package com.atlassian.confluence.search.v2;

public class InvalidSearchException extends Exception {

}
