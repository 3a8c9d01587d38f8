// Stand-in for K15t VSL's licence service: the licence that Bandana holds under the plug-in key, if any.
package com.k15t.vsl.base;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;
import com.k15t.vsl.base.model.License;

import java.util.Optional;

public class SimpleLicenseService {

    private final BandanaManager bandanaManager;

    private final String pluginKey;

    public SimpleLicenseService(BandanaManager bandanaManager, String pluginKey) {
        this.bandanaManager = bandanaManager;
        this.pluginKey = pluginKey;
    }

    public Optional<License> getLicense() {
        Object stored = bandanaManager.getValue(ConfluenceBandanaContext.GLOBAL_CONTEXT, pluginKey);
        // Any stored value counts as a licence; VSL reads the licence from it.
        return stored != null ? Optional.of(new License()) : Optional.empty();
    }
}
