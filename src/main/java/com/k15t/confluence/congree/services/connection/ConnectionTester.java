/*
 * Declares a check of whether a given URL string can be reached.
 */
package com.k15t.confluence.congree.services.connection;

public interface ConnectionTester {

    boolean isUrlAccessible(String urlString);
}
