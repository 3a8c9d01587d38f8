/*
 * Holds one page's content keyed by language, with the original language additionally mirrored
 * under the default key. Lookups read straight from the map and return null for absent keys.
 */
package com.k15t.confluence.congree.integration;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class PageContent {

    private Map<String, String> contentPerLanguage = new HashMap<>();

    /**
     * Returns the backing map itself, so callers' changes alter this object.
     */
    public Map<String, String> getContentPerLanguage() {
        return contentPerLanguage;
    }

    /**
     * A repeated key overwrites the earlier content.
     */
    public void addLanguageContent(LanguageContent languageContent) {
        contentPerLanguage.put(languageContent.getLanguageKey(), languageContent.getContent());
    }

    /**
     * Stores the content under its own key when that key is non-empty, and always under
     * DEFAULT_LANGUAGE; e.g. key "en" fills both "en" and "default", while an empty key fills only
     * "default".
     */
    public void addOriginalLanguageContent(LanguageContent languageContent) {
        if (StringUtils.isNotEmpty(languageContent.getLanguageKey())) {
            contentPerLanguage.put(languageContent.getLanguageKey(), languageContent.getContent());
        }
        contentPerLanguage.put(CongreeScrollTranslationsService.DEFAULT_LANGUAGE, languageContent.getContent());
    }

    public String getOriginalLanguageContent() {
        return contentPerLanguage.get(CongreeScrollTranslationsService.DEFAULT_LANGUAGE);
    }

    public String getLanguageContent(String languageKey) {
        return contentPerLanguage.get(languageKey);
    }
}
