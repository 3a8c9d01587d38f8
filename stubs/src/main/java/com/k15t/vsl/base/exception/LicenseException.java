// Stand-in for K15t VSL's licence failure.
package com.k15t.vsl.base.exception;

public class LicenseException extends Exception {

    public LicenseException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
