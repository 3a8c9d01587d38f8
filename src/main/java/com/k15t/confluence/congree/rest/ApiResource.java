package com.k15t.confluence.congree.rest;

import com.k15t.confluence.congree.rest.model.JsonPageCheck;
import com.k15t.confluence.congree.rest.model.JsonTableInitialData;

import java.io.UnsupportedEncodingException;

import javax.ws.rs.core.Response;

/**
 * Gives the Congree sidebar and the space tools the pages, their checks and the Congree rule sets.
 */
public interface ApiResource {

    /**
     * Returns the pages of a space with their per-language Congree scores.
     *
     * @param spaceKey the space key
     * @param tableInitialData the languages and Scroll Versions the table shows
     * @return the pages, or BAD_REQUEST for an anonymous user or a blank space key
     */
    Response getPages(String spaceKey, JsonTableInitialData tableInitialData);

    /**
     * Checks a page's content in one language against a Congree rule set and stores the score.
     *
     * @param jsonPageCheck the page, language and rule set
     * @return the checked level, or BAD_REQUEST when the check could not be done
     */
    Response checkPage(JsonPageCheck jsonPageCheck);

    /**
     * Returns the Congree rule sets, all of them or those of a language.
     *
     * @param language the Confluence language key or null
     * @return the rule sets
     */
    Response getProfilesForLanguage(String language) throws UnsupportedEncodingException;
}
