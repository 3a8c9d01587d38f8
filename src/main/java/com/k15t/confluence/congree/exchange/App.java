/*
 * Holds the plugin key as a public constant; the class itself keeps no state.
 */
package com.k15t.confluence.congree.exchange;

public class App {

    public static final String ATLASSIAN_PLUGIN_KEY = "com.k15t.congree-connector-for-confluence";

    public App() {
    }
}
