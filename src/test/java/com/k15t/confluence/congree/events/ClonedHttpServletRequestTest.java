/*
 * Builds an HttpServletRequest as a JDK dynamic proxy that answers a fixed set of methods, wraps
 * it in ClonedHttpServletRequest, and checks that a copied date header is read as an HTTP date.
 */
package com.k15t.confluence.congree.events;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The clone of a request answers its headers as the request did.
 */
class ClonedHttpServletRequestTest {

    @Test
    void dateHeadersAreReadAsHttpDates() {
        // The proxy holds one header, If-Modified-Since, and empty attributes, locales and
        // parameters. Every other method returns 0, false or null according to its return type, so
        // the clone can be built without a servlet container.
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {HttpServletRequest.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getHeaderNames":
                            return Collections.enumeration(Collections.singleton("If-Modified-Since"));
                        case "getHeaders":
                            return Collections.enumeration(Collections.singleton("Sun, 06 Nov 1994 08:49:37 GMT"));
                        case "getAttributeNames":
                        case "getLocales":
                            return Collections.emptyEnumeration();
                        case "getParameterMap":
                            return Collections.emptyMap();
                        case "getLocale":
                            return Locale.US;
                        default:
                            return method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false : null;
                    }
                });

        ClonedHttpServletRequest clone = new ClonedHttpServletRequest(request);
        // The header's HTTP date is 784111777 seconds after the epoch, so it reads as 784111777000
        // milliseconds. A header the request lacks gives -1, as the servlet API requires.
        assertEquals(784111777000L, clone.getDateHeader("If-Modified-Since"));
        assertEquals(-1, clone.getDateHeader("Date"));
    }
}
