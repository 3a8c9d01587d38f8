// Stand-in for K15t VSL's Confluence product licence.
package com.k15t.vsl.confluence;

import com.atlassian.license.License;
import com.k15t.vsl.base.model.HostProductLicense;

public class ConfluenceLicense implements HostProductLicense {

    public ConfluenceLicense(License license) {
    }
}
