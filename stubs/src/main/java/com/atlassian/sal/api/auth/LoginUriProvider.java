// Stand-in for SAL's login URI provider: the host's login page, returning to the given URI.
package com.atlassian.sal.api.auth;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;

public class LoginUriProvider {

    public URI getLoginUri(URI returnUri) throws UnsupportedEncodingException {
        return URI.create("/login.action?os_destination=" + URLEncoder.encode(returnUri.toString(), "UTF-8"));
    }
}
