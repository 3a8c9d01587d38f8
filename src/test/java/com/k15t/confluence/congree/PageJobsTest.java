/*
 * Exercises the plug-in's editor REST endpoints through the running host as user bob: listing a
 * space's pages, checking a page against a profile, and fetching rule sets and a token, which the
 * host's licence state refuses. Every call goes through the static calls that the base class sets
 * up for this class. The answers are matched as raw JSON text, so field order and spelling matter.
 * A check of an empty page stores its score on the page, and a later page listing reads that score
 * back.
 */
package com.k15t.confluence.congree;

import java.time.Instant;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The editors' jobs with the licence in force: a space's pages, the check of an empty page, the rule sets, the token.
 */
class PageJobsTest extends HostTest {

    /**
     * PUTs the table's initial data (the language keys and version ids to list) to the space's
     * pages endpoint as bob. It returns only the body, so a failing status shows up as an
     * unexpected body.
     */
    private static String pages(String spaceKey, String tableInitialData) throws Exception {
        return calls.put("/rest/congree/1.0/api/space/" + spaceKey + "/pages", "bob", tableInitialData).body;
    }

    @Test
    void pagesOfASpaceAreListed() throws Exception {
        // With no languages and no versions, the list starts with page 1003 in its current
        // version, puts 1002 before 1001, and does not mention 2001.
        String pages = pages("DOC", "{\"languageKeys\":[],\"versionIds\":[]}");
        assertTrue(pages.startsWith("[{\"id\":\"1003\",\"versionId\":\"current\""), pages);
        assertTrue(pages.contains("\"title\":\"Release notes (current)\""), pages);
        assertTrue(pages.indexOf("\"id\":\"1002\"") < pages.indexOf("\"id\":\"1001\""), pages);
        // Without language keys, a page gets the single language default, whose checkedProfiles
        // map is empty while no check is stored for it.
        assertTrue(pages.contains("{\"id\":\"1001\",\"lastModified\":" + Instant.parse("2026-11-02T09:00:00Z").toEpochMilli()
                + ",\"languages\":{\"default\":{\"key\":\"default\",\"title\":\"Welcome\","
                + "\"link\":\"/pages/viewpage.action?pageId=1001\",\"checkedProfiles\":{}}}}"), pages);
        assertTrue(!pages.contains("2001"), pages);

        // Asking for en and de gives each page one entry per language key, and the de entry
        // carries its own title.
        String translated = pages("TRANS", "{\"languageKeys\":[\"en\",\"de\"],\"versionIds\":[]}");
        assertTrue(translated.contains("\"de\":{\"key\":\"de\",\"title\":\"Installation (de)\""), translated);
        assertTrue(translated.contains("\"en\":{\"key\":\"en\",\"title\":\"Installation\""), translated);

        // Restricting the list to version v1 keeps 1003 and drops 1001.
        String versioned = pages("DOC", "{\"languageKeys\":[],\"versionIds\":[\"v1\"]}");
        assertTrue(versioned.startsWith("[{\"id\":\"1003\"") && !versioned.contains("1001"), versioned);

        // Without a user (null), the same request is answered with 400.
        HostCalls.Answer anonymous = calls.put("/rest/congree/1.0/api/space/DOC/pages", null,
                "{\"languageKeys\":[],\"versionIds\":[]}");
        assertEquals(400, anonymous.status);
    }

    @Test
    void emptyPageIsScoredWithoutCongree() throws Exception {
        // Page 1002 is empty, so it is scored 0.0 without a remote check, and the score is stored
        // under the profile id Standard, which the next listing shows.
        HostCalls.Answer checked = calls.put("/rest/congree/1.0/api/check", "bob",
                "{\"pageId\":\"1002\",\"profileId\":\"Standard\",\"languageKey\":null}");
        assertEquals(200, checked.status);
        assertTrue(checked.body.startsWith("{\"score\":0.0,\"lastChecked\":"), checked.body);
        String pages = pages("DOC", "{\"languageKeys\":[],\"versionIds\":[]}");
        assertTrue(pages.contains("\"title\":\"Empty page\",\"link\":\"/pages/viewpage.action?pageId=1002\","
                + "\"checkedProfiles\":{\"Standard\":{\"score\":0.0"), pages);

        // a non-empty page goes to Congree, which the licence refuses
        HostCalls.Answer refused = calls.put("/rest/congree/1.0/api/check", "bob",
                "{\"pageId\":\"1001\",\"profileId\":\"Standard\",\"languageKey\":null}");
        // The refusal comes back as 400 with a plain-text message that names the page id.
        assertEquals(400, refused.status);
        assertEquals("Cannot perform check for a page with id 1001", refused.body);
        // A null profile id is refused with 400, even for the empty page.
        assertEquals(400, calls.put("/rest/congree/1.0/api/check", "bob",
                "{\"pageId\":\"1002\",\"profileId\":null,\"languageKey\":null}").status);
    }

    @Test
    void ruleSetsAndTokensNeedTheLicence() throws Exception {
        // The two refusals differ: 400 for the profiles of a language, and 406 for the POST to the
        // proxy token.
        assertEquals(400, calls.get("/rest/congree/1.0/api/profiles?language=de", "bob").status);
        assertEquals(406, calls.post("/rest/congree/1.0/proxy/token", "bob").status);
    }
}
