package com.k15t.confluence.congree.rest;

import javax.ws.rs.core.Response;

/**
 * Helps support to switch the reverse proxy to the Congree server on and off.
 */
public interface SupportResource {

    /**
     * @param state "enabled" or "disabled"; any other value leaves the state as it is
     * @return the proxy state
     */
    Response editProxyState(String state);
}
