/*
 * Declares a license check that signals failure by throwing LicenseException.
 */
package com.k15t.confluence.congree.services.license;

import com.k15t.vsl.base.exception.LicenseException;

public interface LicenseManager {

    void validateLicense() throws LicenseException;
}
