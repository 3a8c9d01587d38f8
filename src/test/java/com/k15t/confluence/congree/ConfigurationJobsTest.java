/*
 * Integration tests of the administration REST endpoints, each called over HTTP as either an
 * administrator or an ordinary user. They check that only administrators may read or change the
 * config, run the connection test, edit the whitelist or switch the proxy. They also check what
 * each endpoint returns, and the config test shows that the host runs without a licence.
 */
package com.k15t.confluence.congree;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The administrators' jobs: the Congree config, the connection test, the whitelist and the proxy state.
 */
class ConfigurationJobsTest extends HostTest {

    /**
     * These URLs are only stored by the update endpoint; the config test is stopped by the licence
     * check before it uses them.
     */
    static final String CONFIG = "{\"restApiUrl\":\"http://localhost:1/congree\",\"cwiUrl\":\"http://localhost:1/cwi/cwi.js\","
            + "\"accessTokenUrl\":\"http://localhost:1/token\",\"trustCMSSecret\":\"s3cret\",\"thirdPartyIdentifier\":\"Confluence\"}";

    @Test
    void configIsReadAndStoredByAdminsOnly() throws Exception {
        // Before any update, the stored config reports valid false; an ordinary user gets 403 for
        // both reading and updating.
        assertTrue(calls.get("/rest/congree/1.0/config/get", "admin").body.contains("\"valid\":false"));
        assertEquals(403, calls.get("/rest/congree/1.0/config/get", "bob").status);
        assertEquals(403, calls.put("/rest/congree/1.0/config/update", "bob", CONFIG).status);

        // An update marks the config valid, and a later read returns the same values, including
        // the secret.
        HostCalls.Answer updated = calls.put("/rest/congree/1.0/config/update", "admin", CONFIG);
        assertEquals(200, updated.status);
        assertTrue(updated.body.contains("\"valid\":true"), updated.body);
        String stored = calls.get("/rest/congree/1.0/config/get", "admin").body;
        assertTrue(stored.contains("\"valid\":true") && stored.contains("\"trustCMSSecret\":\"s3cret\""), stored);
    }

    @Test
    void testingAConfigIsRefusedByTheLicence() throws Exception {
        // Without a licence, testing a config answers 406 with the licence message.
        HostCalls.Answer tested = calls.put("/rest/congree/1.0/config/test", "admin", CONFIG);
        assertEquals(406, tested.status);
        assertTrue(tested.body.contains("No license installed."), tested.body);
        assertEquals(403, calls.put("/rest/congree/1.0/config/test", "bob", CONFIG).status);
    }

    @Test
    void connectionTestAnswersForReachableUrlsOnly() throws Exception {
        // Reachability follows the HTTP status: an existing page gives true, while an unknown page
        // id, a released port, a string without a scheme and an empty value all give false.
        assertEquals("true", calls.get("/rest/congree/1.0/connection/test?URL=" + calls.baseUrl
                + "/pages/viewpage.action?pageId=1001", "admin").body);
        assertEquals("false", calls.get("/rest/congree/1.0/connection/test?URL=" + calls.baseUrl
                + "/pages/viewpage.action?pageId=999", "admin").body);
        assertEquals("false", calls.get("/rest/congree/1.0/connection/test?URL=http://localhost:"
                + HostCalls.freePort() + "/", "admin").body);
        assertEquals("false", calls.get("/rest/congree/1.0/connection/test?URL=no-url", "admin").body);
        assertEquals("false", calls.get("/rest/congree/1.0/connection/test?URL=", "admin").body);
        assertEquals(403, calls.get("/rest/congree/1.0/connection/test?URL=" + calls.baseUrl, "bob").status);
    }

    @Test
    void whitelistIsTestedStoredAndReadBack() throws Exception {
        // Testing a whitelist echoes it as a JSON string without storing it, so get still returns
        // the empty list until update is called.
        assertEquals("[]", calls.get("/rest/congree/1.0/whitelist/get", "admin").body);
        assertEquals("\"DOC, TEST\"", calls.put("/rest/congree/1.0/whitelist/test", "admin", "DOC, TEST").body);
        assertEquals("[]", calls.get("/rest/congree/1.0/whitelist/get", "admin").body);

        // update and get return the stored keys as plain text, not as a JSON string.
        assertEquals("DOC, TEST", calls.put("/rest/congree/1.0/whitelist/update", "admin", "DOC, TEST").body);
        assertEquals("DOC, TEST", calls.get("/rest/congree/1.0/whitelist/get", "admin").body);
        assertEquals(403, calls.get("/rest/congree/1.0/whitelist/get", "bob").status);
        assertEquals(403, calls.put("/rest/congree/1.0/whitelist/update", "bob", "DOC").status);
    }

    @Test
    void proxyStateIsSwitchedByAdminsOnly() throws Exception {
        // An unknown word leaves the state disabled and ENABLED switches it on, so the words match
        // regardless of case; anonymous callers also get 403.
        assertEquals("Proxy: disabled", calls.get("/rest/congree/1.0/support/proxy/disabled", "admin").body);
        assertEquals(403, calls.get("/rest/congree/1.0/support/proxy/enabled", "bob").status);
        assertEquals(403, calls.get("/rest/congree/1.0/support/proxy/enabled", null).status);
        assertEquals("Proxy: disabled", calls.get("/rest/congree/1.0/support/proxy/unknown", "admin").body);
        assertEquals("Proxy: enabled", calls.get("/rest/congree/1.0/support/proxy/ENABLED", "admin").body);
    }
}
