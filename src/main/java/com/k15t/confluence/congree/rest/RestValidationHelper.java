/*
 * Guard checks for REST calls that report failure by throwing, so callers map the exceptions to
 * error responses.
 */
package com.k15t.confluence.congree.rest;

import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;

import javax.inject.Named;

import org.apache.commons.lang3.StringUtils;

/**
 * Validates the user and the parameters of a REST call.
 */
@Named
public class RestValidationHelper {

    public void checkIsAuthenticatedUser() {
        // A null user means no user is bound to the current request thread.
        if (AuthenticatedUserThreadLocal.get() == null) {
            throw new IllegalStateException("MUST be logged in to call this operation!");
        }
    }

    public void checkNonEmpty(String name, String value) {
        // Null, empty and whitespace-only values all fail.
        if (StringUtils.isBlank(value)) {
            throw new IllegalArgumentException("Parameter '" + name + "' MUST NOT be empty!");
        }
    }
}
