/*
 * Keeps one global space whitelist in Bandana and decides whether the app may be used in a given
 * space. update serializes the raw text through validate, saves it under a single global key and
 * reads it back through get. get deserializes the value again and falls back to "[]" when nothing
 * usable is stored. isAllowedForSpace combines the parsed keys with a per-space enabled property.
 * Every check rereads Bandana; nothing is cached.
 */
package com.k15t.confluence.congree.services.whitelist.impl;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.api.model.Expansion;
import com.atlassian.confluence.api.model.JsonString;
import com.atlassian.confluence.api.model.content.JsonSpaceProperty;
import com.atlassian.confluence.api.service.content.SpacePropertyService;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;
import com.k15t.confluence.congree.data.PropertyConstants;
import com.k15t.confluence.congree.services.license.LicenseManager;
import com.k15t.confluence.congree.services.whitelist.WhitelistManager;
import com.k15t.confluence.congree.utils.CongreeMappingUtils;
import com.k15t.vsl.base.exception.LicenseException;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named
public class DefaultWhitelistManager implements WhitelistManager {

    private static final Logger logger = LoggerFactory.getLogger(DefaultWhitelistManager.class);

    private static final String BANDANA_KEY_WHITELIST = "com.k15t.confluence.congree.whitelist";

    @Inject
    BandanaManager bandanaManager;

    @Inject
    LicenseManager licenseManager;

    @Inject
    private SpacePropertyService spacePropertyService;

    @Override
    public String get() {
        try {
            licenseManager.validateLicense();
        } catch (LicenseException e) {
            logger.error(e.getMessage());
        }

        Object object = bandanaManager.
                getValue(ConfluenceBandanaContext.GLOBAL_CONTEXT, BANDANA_KEY_WHITELIST);
        // A missing value, a non-String or blank text all end in the "[]" fallback, which exists
        // treats as no whitelist.
        if (object instanceof String) {
            final String value = (String) object;
            if (StringUtils.isNotBlank(value)) {
                try {
                    return CongreeMappingUtils.deserialize(value, String.class);
                } catch (IOException e) {
                    logger.error("Unable to deserialize JSON from Bandana '" + value + "': "
                            + e.getMessage(), e);
                    return "[]";
                }
            }
        }
        return "[]";
    }

    @Override
    public String update(final String spaceKeys) {
        // validate runs first, so a null or unserializable whitelist throws before anything is
        // stored; returning get() lets the caller compare what was actually saved.
        final String value = validate(spaceKeys);
        bandanaManager.setValue(ConfluenceBandanaContext.GLOBAL_CONTEXT, BANDANA_KEY_WHITELIST, value);
        return get();
    }

    @Override
    public String validate(final String spaceKeys) {
        if (spaceKeys == null) {
            throw new IllegalArgumentException("whitelist MUST be specified!");
        }
        try {
            return CongreeMappingUtils.serialize(spaceKeys);
        } catch (IOException e) {
            logger.error("Unable to serialize config: " + e.getMessage(), e);
            throw new IllegalArgumentException("provided whitelist is not valid");
        }
    }

    @Override
    public List<String> getWhiteList() {
        // Strips one quote at each end, removes all whitespace and splits on commas. For example,
        // "ABC, def" gives [ABC, def], while the "[]" fallback gives the single element "[]".
        String stringWhiteList = get().replaceAll("^\"|\"$", "");
        String[] spaceKeys = StringUtils.deleteWhitespace(stringWhiteList).split(",");
        return Arrays.asList(spaceKeys);
    }

    @Override
    public boolean isAllowedForSpace(final String spaceKey) {
        // Short-circuits: a space already marked enabled is allowed without reading the whitelist,
        // and an absent whitelist allows every space.
        return appAlreadyEnabledForSpace(spaceKey) || !exists() ||
                (exists() && contains(spaceKey));
    }

    private boolean appAlreadyEnabledForSpace(String spaceKey) {
        final JsonSpaceProperty jsonSpaceProperty =
                spacePropertyService.find(new Expansion[0])
                        .withSpaceKey(spaceKey)
                        .withPropertyKey(PropertyConstants.SPACE_INFO_PROPERTY_NAME)
                        .fetchOrNull();
        if (jsonSpaceProperty != null) {
            final JsonString jsonString = jsonSpaceProperty.getValue();
            String value = jsonString.getValue();
            // Only this exact JSON text counts as enabled; the same content with extra spaces or
            // more fields compares unequal.
            return StringUtils.equals(value, "{\"enabled\":true}");
        }
        return false;
    }

    private boolean exists() {
        List<String> whitelist = getWhiteList();
        // A lone empty entry or the "[]" fallback means no whitelist; text made only of commas and
        // whitespace splits to an empty list, which also yields false.
        if (whitelist.size() == 1 && (StringUtils.isEmpty(whitelist.get(0)) || whitelist.get(0).equals("[]"))) {
            return false;
        }
        return !whitelist.isEmpty();
    }

    private boolean contains(final String spaceKey) {

        // Matching ignores case, so a stored "abc" allows space key ABC.
        return getWhiteList().stream().anyMatch(spaceKey::equalsIgnoreCase);
    }

}
