/*
 * Holds one check result, a score and a last-checked value, as JSON; null values are left out on
 * writing and unknown properties are ignored on reading.
 */
package com.k15t.confluence.congree.rest.model;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressWarnings("unused")
public class JsonCongreeCheckedLevel {

    /**
     * Kept out of JSON because the profile is the key of the enclosing map; JsonObjectMapper
     * copies that key in after reading.
     */
    @JsonIgnore
    private String profile;

    @JsonProperty("score")
    private Double score;

    @JsonProperty("lastChecked")
    private Long lastChecked;

    public JsonCongreeCheckedLevel() {
    }

    public JsonCongreeCheckedLevel(String profile, Double score, Long lastChecked) {
        this.profile = profile;
        this.score = score;
        this.lastChecked = lastChecked;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }
}
