/*
 * Holds language keys, version ids and a single version id, written to JSON through public
 * annotated fields.
 */
package com.k15t.confluence.congree.rest.model;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class JsonTableInitialData {

    @JsonProperty
    public List<String> languageKeys;

    @JsonProperty
    public List<String> versionIds;

    @JsonProperty
    public String versionId;
}
