package com.k15t.confluence.congree;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/**
 * Starts the host with the licence in force before the tests of a class, and stops it after them.
 */
abstract class HostTest {

    static HostCalls calls;

    @BeforeAll
    static void start() throws Exception {
        calls = HostCalls.start();
    }

    @AfterAll
    static void stop() throws Exception {
        calls.host.stop();
        // System properties outlive the host, so this one is cleared before the next test class
        // starts its own.
        System.clearProperty("k15t-congree-proxy-disable");
    }
}
