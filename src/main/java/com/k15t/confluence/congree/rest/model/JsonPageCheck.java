/*
 * Carries the profile, language key and page id identifying one page check, bound by field.
 */
package com.k15t.confluence.congree.rest.model;

import org.codehaus.jackson.annotate.JsonProperty;

public class JsonPageCheck {
    @JsonProperty
    public String profileId;

    @JsonProperty
    public String languageKey;

    @JsonProperty
    public String pageId;

}
