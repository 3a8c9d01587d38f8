// Stand-in for Atlassian's host licence manager: the stand-in host holds no product licence.
package com.atlassian.license;

public class LicenseManager {

    private static final LicenseManager INSTANCE = new LicenseManager();

    public static LicenseManager getInstance() {
        return INSTANCE;
    }

    public License getLicense(String productKey) {
        return null;
    }
}
