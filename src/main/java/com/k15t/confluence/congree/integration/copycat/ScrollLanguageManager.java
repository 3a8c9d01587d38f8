package com.k15t.confluence.congree.integration.copycat;

import com.atlassian.bandana.BandanaManager;
import com.k15t.confluence.congree.commons.AbstractBandanaDaoHelper;
import com.thoughtworks.xstream.XStream;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Reads the {@link LanguageConfig} that Scroll Translations stores in bandana for a space.
 */
@Named
public class ScrollLanguageManager extends AbstractBandanaDaoHelper<LanguageConfig> {

    /**
     * The bandana key the config is read under; a different key finds no stored config.
     */
    public static final String BANDANA_KEY_LANGUAGE_CONFIG = "com.k15t.scroll.translations.language-config";

    @Inject
    public ScrollLanguageManager(BandanaManager bandanaManager) {
        super(BANDANA_KEY_LANGUAGE_CONFIG, false, bandanaManager);
    }

    /**
     * @param spaceKey the space key
     * @return the language configuration of the space, or null if Scroll Translations has none for it
     */
    public LanguageConfig getLanguageConfig(String spaceKey) {
        return load(spaceKey);
    }

    @Override
    protected LanguageConfig getDefaultValue() {
        // Null rather than an empty config, so getLanguageConfig answers null for a space with
        // nothing stored.
        return null;
    }

    @Override
    protected void doMapping(XStream xStream) {
        // Only these two classes may be built from the stored XML; a field of any other type would
        // have to be allowed here too.
        xStream.allowTypes(new Class[] {LanguageConfig.class, Language.class});
        xStream.processAnnotations(LanguageConfig.class);
    }
}
