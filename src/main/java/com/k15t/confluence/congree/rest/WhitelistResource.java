package com.k15t.confluence.congree.rest;

import javax.ws.rs.core.Response;

/**
 * Lets Confluence administrators read, test and store the whitelist of spaces that may use the app.
 */
public interface WhitelistResource {

    /**
     * @return the stored whitelist, or FORBIDDEN for a user who is no Confluence administrator
     */
    Response get();

    /**
     * @param spaceKeys the comma separated space keys
     * @return the whitelist as it would be stored
     */
    Response test(String spaceKeys);

    /**
     * @param spaceKeys the comma separated space keys
     * @return the stored whitelist
     */
    Response update(String spaceKeys);
}
