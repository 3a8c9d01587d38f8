/*
 * Bean that Jackson fills from a web API response, binding the JSON property "AvailableRuleSets"
 * to a list of rule set names.
 */
package com.k15t.confluence.congree.services.webapi.model;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class JsonRuleSet {

    @JsonProperty("AvailableRuleSets")
    private List<String> availableRuleSets;


    public List<String> getAvailableRuleSets() {
        return availableRuleSets;
    }

    public void setAvailableRuleSets(final List<String> availableRuleSets) {
        this.availableRuleSets = availableRuleSets;
    }

}
