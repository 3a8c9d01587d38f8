package com.k15t.confluence.congree.rest;

import com.k15t.confluence.congree.services.config.IntegrationConfig;

import javax.ws.rs.core.Response;

/**
 * Lets Confluence administrators read, test and store the Congree connection settings.
 */
public interface ConfigResource {

    /**
     * @return the stored config, or FORBIDDEN for a user who is no Confluence administrator
     */
    Response getConfig();

    /**
     * Retrieves a token and the rule sets with the given config, without storing it.
     *
     * @param config the config to test
     * @return true when the Congree server accepts the config, NOT_ACCEPTABLE with a message otherwise
     */
    Response testNewConfig(IntegrationConfig config);

    /**
     * Stores the given config as valid.
     *
     * @param config the new config
     * @return the stored config
     */
    Response updateConfig(IntegrationConfig config);
}
