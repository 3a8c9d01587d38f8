package com.k15t.confluence.congree.rest;

import javax.ws.rs.core.Response;

/**
 * Gives the Congree sidebar the signed-in user's Congree access token when it goes through the reverse proxy.
 */
public interface ProxyResource {

    /**
     * @return the token answer of Congree, BAD_REQUEST for an anonymous user, or NOT_ACCEPTABLE when no token could
     * be retrieved
     */
    Response getAccessToken();
}
