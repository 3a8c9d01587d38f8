// Stand-in for K15t VSL's broken licence policy.
package com.k15t.vsl.base.exception;

public class LicensePolicyException extends Exception {

    public LicensePolicyException(String message) {
        super(message);
    }
}
