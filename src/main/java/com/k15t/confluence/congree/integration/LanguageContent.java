/*
 * Immutable pairing of a language key with that language's content; both are set once in the
 * constructor and only read afterwards.
 */
package com.k15t.confluence.congree.integration;

public class LanguageContent {

    private String languageKey;

    private String content;

    public LanguageContent(String languageKey, String content) {
        this.languageKey = languageKey;
        this.content = content;
    }

    public String getLanguageKey() {
        return languageKey;
    }

    public String getContent() {
        return content;
    }
}
