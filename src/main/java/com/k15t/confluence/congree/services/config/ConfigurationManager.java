package com.k15t.confluence.congree.services.config;

/**
 * Validation and serialization are one step: validate returns the serialized config string.
 */
public interface ConfigurationManager {

    /**
     * @return persisted configuration
     */
    IntegrationConfig getConfig();

    /**
     * Updates provided configuration
     *
     * @param config the new config
     * @return updated configuration
     * @throws IllegalArgumentException in case of invalid config provided
     */
    IntegrationConfig updateConfig(IntegrationConfig config);

    /**
     * Validates config
     *
     * @param config the config to validate
     * @return the serialized config
     * @throws IllegalArgumentException in case of missing or invalid config
     */
    String validate(IntegrationConfig config);
}
