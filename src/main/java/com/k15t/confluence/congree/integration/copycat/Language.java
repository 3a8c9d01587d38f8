/*
 * Holds one language key, such as en, as a value that XStream maps to and from an element named
 * language.
 */
package com.k15t.confluence.congree.integration.copycat;

import com.k15t.confluence.congree.commons.Persistable;
import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * A language of Scroll Translations, e.g. <tt>en</tt>.
 */
@Persistable
@XStreamAlias("language")
public class Language {

    private String key;

    public Language(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
