/*
 * Validates the installed license, turning both a missing license and a policy violation into a
 * LicenseException.
 */
package com.k15t.confluence.congree.services.license.impl;

import com.k15t.confluence.congree.services.license.LicenseManager;
import com.k15t.vsl.base.SimpleLicenseService;
import com.k15t.vsl.base.exception.LicenseException;
import com.k15t.vsl.base.exception.LicensePolicyException;
import com.k15t.vsl.base.model.License;

import javax.inject.Named;

import org.springframework.beans.factory.annotation.Autowired;

@Named
public class DefaultLicenseManager implements LicenseManager {

    @Autowired
    private SimpleLicenseService licenseService;

    @Override
    public void validateLicense() throws LicenseException {
        // An absent license throws at once, so policies are only checked when one is installed.
        License license = licenseService.getLicense()
                .orElseThrow(() -> new LicenseException(new IllegalStateException("No license installed.")));
        try {
            license.validatePolicies();
        } catch (LicensePolicyException e) {
            // The policy error's message is carried into the wrapped IllegalStateException's text.
            throw new LicenseException(new IllegalStateException("Installed license is not valid: " + e.getMessage()));
        }
    }
}
