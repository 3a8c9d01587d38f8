/*
 * Fetches pages, actions and servlets of the running host over HTTP and checks what the plug-in
 * adds to them: the meta tags of its web panel, its tab in space tools, the outcome of its actions
 * and the login redirect of its app servlets. The i18n test calls the helper directly instead.
 * Several steps change host-wide state through admin REST calls (configuration, proxy switch,
 * whitelist), so later assertions in the same test depend on the order of those calls. The
 * whitelist test empties the whitelist again at its end.
 */
package com.k15t.confluence.congree;

import com.k15t.confluence.congree.commons.I18n;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * What the host shows of the plug-in: the web panel, the space tools tab, the actions, the app servlets and i18n.
 */
class UiJobsTest extends HostTest {

    /**
     * The markup id of the space tools tab; a page shows the tab exactly when its HTML contains
     * this id.
     */
    private static final String TAB = "id=\"k15t-congree-connector-space-tools-tab-web-item\"";

    /**
     * Renders a page as bob and returns its HTML.
     */
    private static String view(String pageId) throws Exception {
        return calls.get("/pages/viewpage.action?pageId=" + pageId, "bob").body;
    }

    /**
     * Gets a path as the given user, where null means anonymous, and returns only the body,
     * because the action's result (success or notpermitted) is printed in the page.
     */
    private static String action(String path, String user) throws Exception {
        return calls.get(path, user).body;
    }

    @Test
    void webPanelShowsTheAppStateAndFollowsTheProxyState() throws Exception {
        // Before any configuration, the panel shows name and version, both licence and
        // configuration flags as false, and no context tags.
        String unconfigured = view("1001");
        assertTrue(unconfigured.contains("<meta name=\"k15t-congree-name\" content=\"Congree Connector for Confluence\">"));
        assertTrue(unconfigured.contains("<meta name=\"k15t-congree-version\" content=\"1.0.0-SNAPSHOT\">"));
        assertTrue(unconfigured.contains("<meta name=\"k15t-congree-is-licensed\" content=\"false\">"));
        assertTrue(unconfigured.contains("<meta name=\"k15t-congree-is-configured\" content=\"false\">"));
        assertFalse(unconfigured.contains("k15t-congree-context"));

        // Stores the configuration from ConfigurationJobsTest as admin, then switches the proxy
        // off. From then on the panel hands the configured server URL and secret straight to the
        // page.
        calls.put("/rest/congree/1.0/config/update", "admin", ConfigurationJobsTest.CONFIG);
        calls.get("/rest/congree/1.0/support/proxy/disabled", "admin");
        String direct = view("1001");
        assertTrue(direct.contains("<meta name=\"k15t-congree-is-configured\" content=\"true\">"));
        assertTrue(direct.contains("<meta name=\"k15t-congree-can-use\" content=\"false\">"));
        assertTrue(direct.contains("<meta name=\"k15t-congree-server-url\" content=\"http://localhost:1/congree\">"));
        assertTrue(direct.contains("<meta name=\"k15t-congree-trust-cms-secret\" content=\"s3cret\">"));
        // The context tags name both the system and the space DOC of page 1001.
        assertTrue(direct.contains("<meta name=\"k15t-congree-context\" content=\"system:Confluence\" \\>"));
        assertTrue(direct.contains("<meta name=\"k15t-congree-context\" content=\"space:DOC\" \\>"));

        // With the proxy on, the server URL and the cwi.js script point at the host's own proxy
        // servlets, and the secret no longer appears anywhere in the page.
        calls.get("/rest/congree/1.0/support/proxy/enabled", "admin");
        String proxied = view("1001");
        assertTrue(proxied.contains("<meta name=\"k15t-congree-server-url\" content=\"" + calls.baseUrl
                + "/plugins/servlet/congree/api/proxy\">"));
        assertTrue(proxied.contains("content=\"" + calls.baseUrl + "/plugins/servlet/congree/cwi/proxy/cwi.js\">"));
        assertFalse(proxied.contains("s3cret"));
    }

    @Test
    void spaceToolsFollowTheWhitelistAndTheSpaceProperty() throws Exception {
        // Before any whitelist is set, the tab links to DOC's space tools action. The action
        // renders for bob but gives notpermitted to an anonymous user.
        assertTrue(view("1001").contains(TAB + " href=\"/spaces/congree/space-tools.action?key=DOC\">Congree</a>"));
        assertTrue(action("/spaces/congree/space-tools.action?key=DOC", "bob").contains("<title>Congree</title>"));
        assertTrue(action("/spaces/congree/space-tools.action?key=DOC", "bob").contains(">success<"));
        assertTrue(action("/spaces/congree/space-tools.action?key=DOC", null).contains(">notpermitted<"));

        // A whitelist naming only OTHER hides the tab for DOC and refuses its action even for bob.
        calls.put("/rest/congree/1.0/whitelist/update", "admin", "OTHER");
        assertFalse(view("1001").contains(TAB));
        assertTrue(action("/spaces/congree/space-tools.action?key=DOC", "bob").contains(">notpermitted<"));
        // enabled by the space property
        assertTrue(view("2001").contains(TAB));
        // The action for TRANS succeeds too, although TRANS is not on the whitelist.
        assertTrue(action("/spaces/congree/space-tools.action?key=TRANS", "bob").contains(">success<"));

        // Entries are comma-separated and matched without regard to case or the space after the
        // comma, so " doc" admits DOC.
        calls.put("/rest/congree/1.0/whitelist/update", "admin", "other, doc");
        assertTrue(view("1001").contains(TAB));
        // Emptying the whitelist again lets the tests that run after this one in the class see the
        // tab.
        calls.put("/rest/congree/1.0/whitelist/update", "admin", "");
    }

    @Test
    void adminActionsNeedASignedInUser() throws Exception {
        // The configuration and whitelist actions succeed for the plain user bob and refuse only
        // anonymous users; the licence action is checked with admin.
        String configuration = action("/admin/congree/configuration.action", "bob");
        assertTrue(configuration.contains("<title>Congree Configuration</title>") && configuration.contains(">success<"));
        assertTrue(action("/admin/congree/configuration.action", null).contains(">notpermitted<"));
        assertTrue(action("/admin/congree/whitelist.action", "bob").contains(">success<"));
        assertTrue(action("/admin/congree/whitelist.action", null).contains(">notpermitted<"));
        assertTrue(action("/admin/congree/license.action", "admin").contains(">success<"));
    }

    @Test
    void appServletsServeTheirPageOrSendToLogin() throws Exception {
        // Each app servlet returns the page that holds its app's root element.
        assertTrue(calls.get("/plugins/servlet/congree/admin/", "bob").body.contains("k15t-congree-admin-app"));
        assertTrue(calls.get("/plugins/servlet/congree/space-tools/", "bob").body.contains("k15t-congree-space-tools-app"));
        HostCalls.Answer anonymous = calls.get("/plugins/servlet/congree/space-tools/", null);
        // An anonymous user gets a 302 to the login action, with the servlet path URL-encoded as
        // os_destination.
        assertEquals(302, anonymous.status);
        assertTrue(anonymous.location.contains("/login.action?os_destination=%2Fplugins%2Fservlet%2Fcongree%2Fspace-tools%2F"));
    }

    @Test
    void i18nTextsComeFromTheDescriptorsBundleOrTheTestBundle() {
        // Outside test mode, texts come from the descriptor's bundle, and an unknown key comes
        // back unchanged.
        assertEquals("Congree", I18n.getText("congree.plugin.name"));
        assertEquals("missing.key", I18n.getText("missing.key"));

        // Test mode with a bundle name reads that bundle and fills in placeholders, here with Ann.
        // Test mode without a bundle name returns the bare key and drops the arguments.
        I18n.enableTestMode("test-i18n");
        assertEquals("Hello Ann", I18n.getText("greeting", "Ann"));
        assertEquals("missing.key", I18n.getText("missing.key"));
        I18n.enableTestMode();
        assertEquals("greeting", I18n.getText("greeting", "Ann"));
    }
}
