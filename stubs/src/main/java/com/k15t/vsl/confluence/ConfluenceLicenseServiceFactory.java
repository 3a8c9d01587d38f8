// Stand-in for K15t VSL's licence service factory: licences kept in Bandana under the plug-in key.
package com.k15t.vsl.confluence;

import com.atlassian.bandana.BandanaManager;
import com.k15t.vsl.base.SimpleLicenseService;

import org.joda.time.DateTime;

public class ConfluenceLicenseServiceFactory {

    public static SimpleLicenseService withBandanaLicenseStore(BandanaManager bandanaManager, String pluginKey, DateTime now) {
        return new SimpleLicenseService(bandanaManager, pluginKey);
    }
}
