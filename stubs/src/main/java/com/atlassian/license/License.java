// Stand-in for Atlassian's host product licence.
package com.atlassian.license;

public class License {

}
