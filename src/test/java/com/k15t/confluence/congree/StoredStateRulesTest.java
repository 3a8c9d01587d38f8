/*
 * Checks how the plug-in reads and writes Bandana values, working directly on the beans of the
 * running host: language configs per space, and the licence under the global context. Broken or
 * unexpected states are set up by writing straight into the BandanaManager bean and then reading
 * back through the plug-in's managers. The host starts anew for each test class, so values written
 * here last only for this class.
 */
package com.k15t.confluence.congree;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;
import com.k15t.confluence.congree.commons.AbstractBandanaDaoHelper;
import com.k15t.confluence.congree.exchange.App;
import com.k15t.confluence.congree.integration.CongreeScrollTranslationsService;
import com.k15t.confluence.congree.integration.copycat.Language;
import com.k15t.confluence.congree.integration.copycat.LanguageConfig;
import com.k15t.confluence.congree.integration.copycat.ScrollLanguageManager;
import com.k15t.confluence.congree.services.license.LicenseManager;
import com.k15t.vsl.base.exception.LicenseException;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The rules on what the plug-in keeps in Bandana: Scroll Translations' language configs and the licence.
 */
class StoredStateRulesTest extends HostTest {

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void languageConfigsAreStoredAsPersistableXml() {
        // DOC has no stored config and gives null, while TRANS comes with one whose original
        // language is en.
        ScrollLanguageManager languageManager = calls.bean(ScrollLanguageManager.class);
        assertNull(languageManager.getLanguageConfig("DOC"));
        assertEquals("en", languageManager.getLanguageConfig("TRANS").getOriginal().getKey());

        // A config stored for a new space key is read back with its language. Storing a plain
        // Object through the helper's generic store is refused with IllegalArgumentException.
        languageManager.store("NEW", new LanguageConfig(new Language("fr")));
        assertEquals("fr", languageManager.getLanguageConfig("NEW").getOriginal().getKey());
        assertThrows(IllegalArgumentException.class, () -> ((AbstractBandanaDaoHelper) languageManager).store("NEW", new Object()));

        // XML whose element names no known class, put into DOC's config slot, makes the next read
        // throw a RuntimeException instead of returning null. DOC stays unreadable for the rest of
        // this class.
        calls.bean(BandanaManager.class).setValue(new ConfluenceBandanaContext("DOC"),
                ScrollLanguageManager.BANDANA_KEY_LANGUAGE_CONFIG, "<no-such-class/>");
        RuntimeException unreadable = assertThrows(RuntimeException.class, () -> languageManager.getLanguageConfig("DOC"));
        assertTrue(unreadable.getMessage().startsWith("Could not resolve class from bandana"), unreadable.getMessage());
        // the translation service reads the space's pages as pages without translations
        assertEquals("default", calls.bean(CongreeScrollTranslationsService.class).getEditorContent("1001")
                .getContentPerLanguage().keySet().iterator().next());
    }

    @Test
    void aStoredLicenceIsValidatedAndRefused() {
        // At first no licence is stored, so validation fails with the no-licence message. Once any
        // text is stored under the plug-in key in the global context, validation reads it and
        // refuses it with a not-valid message.
        LicenseManager licenseManager = calls.bean(LicenseManager.class);
        assertEquals("No license installed.", assertThrows(LicenseException.class, licenseManager::validateLicense).getMessage());

        calls.bean(BandanaManager.class).setValue(ConfluenceBandanaContext.GLOBAL_CONTEXT, App.ATLASSIAN_PLUGIN_KEY, "a licence");
        LicenseException refused = assertThrows(LicenseException.class, licenseManager::validateLicense);
        assertTrue(refused.getMessage().startsWith("Installed license is not valid: "), refused.getMessage());
    }
}
