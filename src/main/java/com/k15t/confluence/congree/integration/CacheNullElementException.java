/*
 * Unchecked exception that the original-language cache loader throws when a space has no defined
 * language config, so the loader never returns null; each constructor hands its arguments straight
 * to RuntimeException.
 */
package com.k15t.confluence.congree.integration;

import java.io.Serializable;

public class CacheNullElementException extends RuntimeException implements Serializable {

    public CacheNullElementException() {
    }

    public CacheNullElementException(String message) {
        super(message);
    }

    public CacheNullElementException(String message, Throwable cause) {
        super(message, cause);
    }

    public CacheNullElementException(Throwable cause) {
        super(cause);
    }

    /**
     * Lets subclasses turn off suppressed exceptions or stack-trace capture.
     */
    protected CacheNullElementException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
