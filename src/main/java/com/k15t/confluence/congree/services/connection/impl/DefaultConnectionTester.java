/*
 * Decides whether a URL can be reached by sending one GET through the HTTP client factory of
 * DefaultCongreeClient.
 */
package com.k15t.confluence.congree.services.connection.impl;

import com.k15t.confluence.congree.services.connection.ConnectionTester;
import com.k15t.confluence.congree.services.webapi.impl.DefaultCongreeClient;

import javax.inject.Named;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named
public class DefaultConnectionTester implements ConnectionTester {

    private static final Logger logger = LoggerFactory.getLogger(DefaultConnectionTester.class);

    /**
     * @return true if a GET of the URL answers with a status below 400
     */
    @Override
    public boolean isUrlAccessible(String urlString) {
        // Blank input, such as an empty query parameter, gives false without any request.
        if (StringUtils.isBlank(urlString)) {
            return false;
        }
        try (CloseableHttpClient client = DefaultCongreeClient.newHttpClient()) {
            final HttpResponse response = client.execute(new HttpGet(urlString));
            // Any status below 400 counts as reachable: 200 gives true, 404 gives false.
            return response.getStatusLine().getStatusCode() < 400;
        } catch (Exception e) {
            logger.debug("URL '" + urlString + "' is not accessible: " + e.getMessage());
            return false;
        }
    }
}
