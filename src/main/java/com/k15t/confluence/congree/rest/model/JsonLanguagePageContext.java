/*
 * Jackson DTO for one page in one language: its key, title, link and check results keyed by rule
 * set name. Null fields are left out of the JSON, and unknown incoming properties are ignored.
 */
package com.k15t.confluence.congree.rest.model;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressWarnings("unused")
public class JsonLanguagePageContext {

    @JsonProperty("key")
    private String key;

    @JsonProperty("title")
    private String title;

    @JsonProperty("link")
    private String link;

    @JsonProperty("checkedProfiles")
    private Map<String, JsonCongreeCheckedLevel> checkedProfiles = new HashMap<>();

    public JsonLanguagePageContext() {
    }

    public JsonLanguagePageContext(String key, String title, String link, Map<String, JsonCongreeCheckedLevel> checkedProfiles) {
        this.key = key;
        this.title = title;
        this.link = link;
        // A null map keeps the empty HashMap, so the map is never null. A given map is stored by
        // reference.
        if (checkedProfiles != null) {
            this.checkedProfiles = checkedProfiles;
        }
    }

    public void addCheckedProfile(JsonCongreeCheckedLevel level) {
        // Keyed by profile name, so a second level for the same profile replaces the first.
        checkedProfiles.put(level.getProfile(), level);
    }

    public Map<String, JsonCongreeCheckedLevel> getCheckedProfiles() {
        return checkedProfiles;
    }

    public String getKey() {
        return key;
    }
}
