/*
 * Contract for getting a Congree access token, as parsed JSON or as a string, or from an
 * explicitly supplied IntegrationConfig.
 */
package com.k15t.confluence.congree.services.token;

import com.k15t.confluence.congree.services.config.IntegrationConfig;
import com.k15t.vsl.base.exception.LicenseException;

import org.codehaus.jackson.JsonNode;

public interface CongreeTokenManager {

    JsonNode getAccessToken();

    String getAccessTokenAsString();

    String getTestAccessTokenAsString(IntegrationConfig config) throws LicenseException;
}
