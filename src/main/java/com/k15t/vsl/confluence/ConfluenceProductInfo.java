/*
 * Reports Confluence as the host product through HostProductInfo, exposing its license wrapped in
 * a ConfluenceLicense.
 */
package com.k15t.vsl.confluence;

import com.atlassian.license.LicenseManager;
import com.k15t.vsl.base.model.HostProductInfo;
import com.k15t.vsl.base.model.HostProductLicense;

public class ConfluenceProductInfo implements HostProductInfo {


    private ConfluenceLicense confluenceLicense;

    public ConfluenceProductInfo() {
        // The license is fetched once here, so every getHostProductLicense call returns this same
        // wrapper.
        this.confluenceLicense = new ConfluenceLicense(LicenseManager.getInstance().getLicense("CONF"));
    }


    @Override
    public String getDisplayName() {
        return "Confluence";
    }

    @Override
    public HostProductLicense getHostProductLicense() {
        return confluenceLicense;
    }

}
