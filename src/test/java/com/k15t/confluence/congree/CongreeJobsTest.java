/*
 * Integration tests of the jobs that talk to the Congree Web API. A local CongreeWebApi server is
 * started on a free port with five rule sets and a shared secret, and a host is started whose
 * licence check is replaced so the jobs run. Before any test, a config pointing at that server is
 * stored. The tests cover config testing, token retrieval and the proxy servlets, storing and
 * listing check scores, splitting translated pages by language, and filtering rule sets by
 * language. Server and host are shared by all tests and stopped once at the end.
 */
package com.k15t.confluence.congree;

import com.k15t.confluence.congree.integration.CongreeScrollTranslationsService;
import com.k15t.confluence.congree.integration.PageContent;

import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.congree.CongreeWebApi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The jobs that call the Congree Web API, tested from behind the licence check against the Congree stand-in.
 */
class CongreeJobsTest {

    /**
     * %s takes the space key.
     */
    private static final String PAGES = "/rest/congree/1.0/api/space/%s/pages";

    private static CongreeWebApi congree;

    private static String congreeUrl;

    private static HostCalls calls;

    @BeforeAll
    static void start() throws Exception {
        int port = HostCalls.freePort();
        congreeUrl = "http://localhost:" + port;
        // LinkedHashMap keeps insertion order, on which the profile list assertions depend; each
        // value is the rule set's language, and null gives a rule set without language settings.
        Map<String, String> ruleSets = new LinkedHashMap<>();
        ruleSets.put("Congree Standard", "en-US");
        ruleSets.put("Standard EN", "en-US");
        ruleSets.put("Standard DE", "de-DE");
        ruleSets.put("Technik DE", "de-DE");
        ruleSets.put("Draft", null);
        congree = new CongreeWebApi(port, "secret", ruleSets);
        congree.start();
        calls = HostCalls.startBehindLicence();
        // Stored once for all tests; a test that stores a wrong secret restores the working one
        // before it ends.
        assertEquals(200, calls.put("/rest/congree/1.0/config/update", "admin", config("secret")).status);
    }

    @AfterAll
    static void stop() throws Exception {
        calls.host.stop();
        congree.stop();
    }

    /**
     * All three URLs point at the local server; only the trust secret varies.
     */
    private static String config(String secret) {
        return "{\"restApiUrl\":\"" + congreeUrl + "\",\"cwiUrl\":\"" + congreeUrl + "/cwi/cwi.js\",\"accessTokenUrl\":\""
                + congreeUrl + "/token\",\"trustCMSSecret\":\"" + secret + "\",\"thirdPartyIdentifier\":\"Confluence\"}";
    }

    /**
     * The language is inserted without quotes, so callers pass null or an already quoted JSON
     * string such as "de".
     */
    private static String check(String pageId, String profile, String language) {
        return "{\"pageId\":\"" + pageId + "\",\"profileId\":\"" + profile + "\",\"languageKey\":" + language + "}";
    }

    @Test
    void newConfigIsTestedAgainstCongree() throws Exception {
        HostCalls.Answer accepted = calls.put("/rest/congree/1.0/config/test", "admin", config("secret"));
        assertEquals(200, accepted.status);
        assertEquals("true", accepted.body);

        // A secret the server refuses makes token retrieval fail, which the test endpoint reports
        // as 406.
        HostCalls.Answer wrongSecret = calls.put("/rest/congree/1.0/config/test", "admin", config("wrong"));
        assertEquals(406, wrongSecret.status);
        assertTrue(wrongSecret.body.contains("There was a problem retrieving the token"), wrongSecret.body);
    }

    @Test
    void editorReachesCongreeThroughTheProxy() throws Exception {
        // Any signed-in user gets a token; its access_token becomes the bearer header for the
        // proxied calls, and an anonymous call gets 400.
        HostCalls.Answer token = calls.post("/rest/congree/1.0/proxy/token", "bob");
        assertEquals(200, token.status, token.body);
        String bearer = "bearer " + new ObjectMapper().readTree(token.body).get("access_token").getTextValue();
        assertEquals(400, calls.post("/rest/congree/1.0/proxy/token", null).status);

        String api = "/plugins/servlet/congree/api/proxy/api/";
        String ruleSetsPath = api + "Settings/v1/ThirdParty/Current/AvailableRuleSets";
        // Proxied calls carry the bearer token; without it the server answers 401, and the proxy
        // passes that status on.
        HostCalls.Answer ruleSets = calls.call("GET", ruleSetsPath, bearer, null);
        assertEquals(200, ruleSets.status);
        assertTrue(ruleSets.body.contains("\"Standard DE\""), ruleSets.body);
        assertEquals(401, calls.get(ruleSetsPath, null).status);
        assertEquals("{\"LanguageSettings\":{\"Language\":\"de-DE\"}}",
                calls.call("GET", api + "Settings/v1/Document/Standard%20DE/LanguageSettings", bearer, null).body);

        // the query string and the body reach Congree
        assertEquals("{\"Reporting\":{\"ReleaseLevel\":100.0}}", calls.call("POST", api + "Linguistic/v1/Check?ruleSet=Standard%20EN",
                bearer, "{\"Xml\":\"<p>A short sentence.</p>\"}").body);

        // The cwi proxy serves the script from the folder of the configured CWI URL, even to an
        // anonymous caller.
        HostCalls.Answer script = calls.get("/plugins/servlet/congree/cwi/proxy/cwi.js", null);
        assertEquals(200, script.status);
        assertTrue(script.body.startsWith("// Placeholder for the Congree CWI script"), script.body);

        // a token that Congree refuses is not kept: the next call asks Congree again
        calls.put("/rest/congree/1.0/config/update", "admin", config("wrong"));
        // With the wrong secret stored, token retrieval answers 406; once the secret is restored,
        // the same user gets a token.
        assertEquals(406, calls.post("/rest/congree/1.0/proxy/token", "carol").status);
        calls.put("/rest/congree/1.0/config/update", "admin", config("secret"));
        assertTrue(calls.post("/rest/congree/1.0/proxy/token", "carol").body.contains("\"access_token\""));
    }

    @Test
    void checkedScoreIsStoredAndListed() throws Exception {
        // Page 1001 checked against Standard EN with a null language gives a score starting with
        // 66.66.
        HostCalls.Answer checked = calls.put("/rest/congree/1.0/api/check", "bob", check("1001", "Standard EN", "null"));
        assertEquals(200, checked.status, checked.body);
        assertTrue(checked.body.startsWith("{\"score\":66.66"), checked.body);

        // an unknown rule set gives no score and stores nothing
        assertEquals("{}", calls.put("/rest/congree/1.0/api/check", "bob", check("1001", "Unknown", "null")).body);

        // Listing the space with no language or version filter shows the stored score under its
        // rule set name and no entry for the unknown rule set.
        String pages = calls.put(String.format(PAGES, "DOC"), "bob", "{\"languageKeys\":[],\"versionIds\":[]}").body;
        assertTrue(pages.contains("\"checkedProfiles\":{\"Standard EN\":{\"score\":66.66"), pages);
        assertFalse(pages.contains("Unknown"), pages);
    }

    @Test
    void translatedPageIsCheckedInTheAskedLanguage() throws Exception {
        // One page gets a separate score per language: 50.0 for its German content with Standard
        // DE, 100.0 for the English content with Standard EN.
        assertTrue(calls.put("/rest/congree/1.0/api/check", "bob", check("2001", "Standard DE", "\"de\"")).body
                .startsWith("{\"score\":50.0"));
        assertTrue(calls.put("/rest/congree/1.0/api/check", "bob", check("2001", "Standard EN", "\"en\"")).body
                .startsWith("{\"score\":100.0"));

        // Asking for both languages returns a context per language key, each with its own title
        // and checked profiles.
        String pages = calls.put(String.format(PAGES, "TRANS"), "bob", "{\"languageKeys\":[\"en\",\"de\"],\"versionIds\":[]}").body;
        assertTrue(pages.contains("\"de\":{\"key\":\"de\",\"title\":\"Installation (de)\""), pages);
        assertTrue(pages.contains("\"checkedProfiles\":{\"Standard DE\":{\"score\":50.0"), pages);
        assertTrue(pages.contains("\"checkedProfiles\":{\"Standard EN\":{\"score\":100.0"), pages);
    }

    @Test
    void translationsAreSplitByLanguage() {
        // Takes the service bean from the host context and calls it directly, without REST.
        CongreeScrollTranslationsService service = calls.bean(CongreeScrollTranslationsService.class);

        // The original-language content excludes the German text and equals the content under en.
        PageContent translated = service.getEditorContent("2001");
        assertTrue(translated.getOriginalLanguageContent().contains("Install the app."));
        assertFalse(translated.getOriginalLanguageContent().contains("Installieren"));
        assertEquals(translated.getOriginalLanguageContent(), translated.getLanguageContent("en"));
        assertTrue(translated.getLanguageContent("de").contains("Installieren Sie die App."));

        // a space without Scroll Translations: the whole page is the original content
        PageContent plain = service.getEditorContent("1001");
        assertTrue(plain.getOriginalLanguageContent().contains("Welcome to the documentation."));
        // A page in a space without a language config yields exactly one language entry.
        assertEquals(1, plain.getContentPerLanguage().size());
    }

    @Test
    void ruleSetsAreListedPerLanguage() throws Exception {
        // Without a language, every rule set except Congree Standard is listed, in insertion
        // order.
        assertEquals("[{\"name\":\"Standard EN\"},{\"name\":\"Standard DE\"},{\"name\":\"Technik DE\"},{\"name\":\"Draft\"}]",
                calls.get("/rest/congree/1.0/api/profiles", "bob").body);
        // the draft has no language settings, so it matches no language
        assertEquals("[{\"name\":\"Standard DE\"},{\"name\":\"Technik DE\"}]",
                calls.get("/rest/congree/1.0/api/profiles?language=de", "bob").body);
        // de and de_DE select the same rule sets.
        assertEquals("[{\"name\":\"Standard DE\"},{\"name\":\"Technik DE\"}]",
                calls.get("/rest/congree/1.0/api/profiles?language=de_DE", "bob").body);
        // en selects only Standard EN.
        assertEquals("[{\"name\":\"Standard EN\"}]", calls.get("/rest/congree/1.0/api/profiles?language=en", "bob").body);
    }
}
