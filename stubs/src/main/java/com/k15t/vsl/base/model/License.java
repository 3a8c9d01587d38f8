// Stand-in for K15t VSL's licence: no licence can be verified here, so none validates.
package com.k15t.vsl.base.model;

import com.k15t.vsl.base.exception.LicensePolicyException;

public class License {

    public void validatePolicies() throws LicensePolicyException {
        throw new LicensePolicyException("the licence cannot be verified.");
    }
}
