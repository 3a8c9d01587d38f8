/*
 * Describes a page as JSON: its id, version id, last-modified value and the per-language contexts
 * written under the property languages, with null fields left out.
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
public class JsonPage {

    @JsonProperty("id")
    private String id;

    @JsonProperty("versionId")
    private String versionId;

    /**
     * Starts empty so addLanguage works on a page read without languages or built with null
     * contexts.
     */
    @JsonProperty("languages")
    private Map<String, JsonLanguagePageContext> pageContexts = new HashMap<>();

    @JsonProperty("lastModified")
    private Long lastModified;

    public JsonPage() {
    }

    public JsonPage(String id, Map<String, JsonLanguagePageContext> pageContexts, String versionId, Long lastModified) {
        this.id = id;
        this.versionId = versionId;
        this.lastModified = lastModified;
        if (pageContexts!= null) {
            // The passed map itself is kept, so later addLanguage calls also change the caller's
            // map.
            this.pageContexts = pageContexts;
        }
    }

    public void addLanguage(JsonLanguagePageContext language) {
        // A context with an existing key replaces the older one.
        pageContexts.put(language.getKey(), language);
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public String getVersionId() {
        return versionId;
    }
}
