package com.k15t.confluence.congree.integration.copycat;

import com.k15t.confluence.congree.commons.Persistable;
import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * The language configuration that Scroll Translations keeps for a space: the original language of its pages.
 */
@Persistable
@XStreamAlias("language-config")
public class LanguageConfig {

    /**
     * Null when the stored config names no original language; callers check isDefined before using
     * it.
     */
    private Language original;

    public LanguageConfig(Language original) {
        this.original = original;
    }

    /**
     * @return true if the space has an original language, i.e. Scroll Translations is set up for it
     */
    public boolean isDefined() {
        return original != null;
    }

    public Language getOriginal() {
        return original;
    }
}
