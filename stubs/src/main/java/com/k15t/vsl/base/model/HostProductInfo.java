// Stand-in for K15t VSL's host product information.
package com.k15t.vsl.base.model;

public interface HostProductInfo {

    String getDisplayName();

    HostProductLicense getHostProductLicense();
}
