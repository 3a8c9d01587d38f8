package com.k15t.confluence.congree.rest;

import javax.ws.rs.core.Response;

/**
 * Lets Confluence administrators test whether a URL can be reached from Confluence.
 */
public interface ConnectionResource {

    /**
     * @param url the URL to test
     * @return true when the URL answers, or FORBIDDEN for a user who is no Confluence administrator
     */
    Response testConnection(String url);
}
