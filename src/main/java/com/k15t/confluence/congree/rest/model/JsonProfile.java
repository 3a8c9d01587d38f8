/*
 * Jackson DTO that serialises a rule set by its name alone, e.g. {"name":"Standard DE"}, and
 * leaves the field out when it is null.
 */
package com.k15t.confluence.congree.rest.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressWarnings("unused")
public class JsonProfile {

    @JsonProperty("name")
    private String name;

    public JsonProfile() {
    }

    public JsonProfile(String name) {
        this.name = name;
    }
}
