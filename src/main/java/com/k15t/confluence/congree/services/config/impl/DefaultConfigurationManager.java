/*
 * Stores the integration settings as one serialized string in Confluence's global Bandana storage
 * and reads them back. Reading first checks the license, but a failure is only logged and the
 * settings are still returned. Updating marks the settings valid, serializes them through
 * validate, stores the string and then rereads it, so callers receive the stored form rather than
 * their own object.
 */
package com.k15t.confluence.congree.services.config.impl;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;
import com.k15t.confluence.congree.services.config.ConfigurationManager;
import com.k15t.confluence.congree.services.config.IntegrationConfig;
import com.k15t.confluence.congree.services.license.LicenseManager;
import com.k15t.confluence.congree.utils.CongreeMappingUtils;
import com.k15t.vsl.base.exception.LicenseException;

import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named
public class DefaultConfigurationManager implements ConfigurationManager {

    private static final Logger logger = LoggerFactory.getLogger(DefaultConfigurationManager.class);

    private static final String BANDANA_KEY_CONFIG = "com.k15t.confluence.congree.config";

    @Inject
    BandanaManager bandanaManager;

    @Inject
    LicenseManager licenseManager;

    @Override
    public IntegrationConfig getConfig() {
        try {
            licenseManager.validateLicense();
        }
        catch (LicenseException e) {
            logger.error(e.getMessage());
        }

        // Anything other than a non-blank string, including no stored value or a failed read,
        // falls through to a new empty config whose valid flag is false.
        final Object object = bandanaManager.getValue(ConfluenceBandanaContext.GLOBAL_CONTEXT, BANDANA_KEY_CONFIG);
        if (object instanceof String) {
            final String value = (String) object;
            if (StringUtils.isNotBlank(value)) {
                try {
                    return CongreeMappingUtils.deserialize(value, IntegrationConfig.class);
                } catch (IOException e) {
                    // the stored JSON holds the secret, so it is not logged
                    logger.error("Unable to deserialize JSON from Bandana: " + e.getMessage(), e);
                }
            }
        }
        return new IntegrationConfig();
    }

    @Override
    public IntegrationConfig updateConfig(final IntegrationConfig config) {
        // Set before serializing so the object handed to validate already carries the flag.
        config.setValid();
        final String value = validate(config);

        if (StringUtils.isNotBlank(value)) {
            bandanaManager.setValue(ConfluenceBandanaContext.GLOBAL_CONTEXT, BANDANA_KEY_CONFIG, value);
            // Rereads from storage, which also runs the license check again.
            return getConfig();
        } else {
            throw new IllegalArgumentException("provided config is empty or has only whitespaces");
        }
    }

    @Override
    public String validate(final IntegrationConfig config) {
        if (config != null) {
            try {
                return CongreeMappingUtils.serialize(config);
            } catch (IOException e) {
                logger.error("Unable to serialize config: " + e.getMessage(), e);
                // Serialization errors are logged and turned into the same exception type the
                // interface declares for invalid input.
                throw new IllegalArgumentException("provided config is not valid");
            }
        } else {
            throw new IllegalArgumentException("config MUST be specified!");
        }
    }
}
