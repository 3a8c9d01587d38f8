/*
 * Holds the connection settings for the external checking service and builds its endpoint URLs by
 * appending fixed paths to the REST API base.
 */
package com.k15t.confluence.congree.services.config;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnore;

public class IntegrationConfig implements Serializable {

    private boolean valid;
    private String restApiUrl;
    private String cwiUrl;
    private String accessTokenUrl;
    private String trustCMSSecret;
    private String thirdPartyIdentifier;

    @JsonIgnore
    final String RULESET_URL = "/api/Settings/v1/ThirdParty/Current/AvailableRuleSets";
    @JsonIgnore
    final String LANGUAGE_URL = "/api/Settings/v1/Document/%s/LanguageSettings";
    @JsonIgnore
    final String PAGECHECK_URL = "/api/Linguistic/v1/Check?ruleSet=%s";


    public boolean isValid() {
        return valid;
    }

    /**
     * Only sets the flag to true; nothing here clears it, so a fresh instance stays invalid until
     * this is called.
     */
    public void setValid() {
        this.valid = true;
    }

    public String getRestApiUrl() {
        return restApiUrl;
    }

    public String getCwiUrl() {
        return cwiUrl;
    }

    public String getAccessTokenUrl() {
        return accessTokenUrl;
    }

    public String getTrustCMSSecret() {
        return trustCMSSecret;
    }

    public String getThirdPartyIdentifier() {
        return thirdPartyIdentifier;
    }

    @JsonIgnore
    public String getRuleSetsUrl() {
        return restApiUrl + RULESET_URL;
    }

    @JsonIgnore
    public String getLanguageUrl() {
        // E.g. base B gives B/api/Settings/v1/Document/%s/LanguageSettings, with %s still to be
        // filled by the caller.
        return restApiUrl + LANGUAGE_URL;
    }

    @JsonIgnore
    public String getPageCheckUrl() {
        return restApiUrl + PAGECHECK_URL;
    }

}
