/*
 * Forwards GET and POST requests from the browser to the Congree server and copies the answer
 * back. getTargetUrl reads the stored config on every request, so a config update applies to the
 * next call. proxy then copies a fixed set of request headers and runs the call with a new client
 * that is closed afterwards. It streams back the status, the content type and the body.
 */
package com.k15t.confluence.congree.ui;

import com.k15t.confluence.congree.services.config.ConfigurationManager;
import com.k15t.confluence.congree.services.config.IntegrationConfig;
import com.k15t.confluence.congree.services.webapi.impl.DefaultCongreeClient;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reverse proxy from the Congree sidebar to the Congree server: sends the request on to the configured REST API URL
 * (init-param <tt>target</tt> <tt>api</tt>), or to the folder of the configured CWI URL (<tt>cwi</tt>), and answers
 * with Congree's answer.
 */
public class CongreeProxyServlet extends HttpServlet {

    private static final Logger logger = LoggerFactory.getLogger(CongreeProxyServlet.class);

    /**
     * Only these request headers are passed on; cookies and any other headers of the incoming
     * request are dropped.
     */
    private static final String[] FORWARDED_HEADERS = {"Content-Type", "Accept", "Authorization"};

    private final ConfigurationManager configurationManager;

    public CongreeProxyServlet(final ConfigurationManager configurationManager) {
        this.configurationManager = configurationManager;
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        proxy(request, response, new HttpGet(getTargetUrl(request)));
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        HttpPost post = new HttpPost(getTargetUrl(request));
        // The whole request body is read into memory before it is forwarded.
        post.setEntity(new ByteArrayEntity(IOUtils.toByteArray(request.getInputStream())));
        proxy(request, response, post);
    }

    private String getTargetUrl(HttpServletRequest request) {
        IntegrationConfig config = configurationManager.getConfig();
        String target = StringUtils.equals(getInitParameter("target"), "cwi")
                ? StringUtils.substringBeforeLast(config.getCwiUrl(), "/")
                : config.getRestApiUrl();
        // Takes everything after the first /proxy in the URI, e.g.
        // .../congree/api/proxy/api/Settings gives /api/Settings, appended to the target.
        String path = StringUtils.substringAfter(request.getRequestURI(), "/proxy");
        String query = request.getQueryString();

        // The query string is appended unchanged, with a ? only when one is present.
        return target + path + (StringUtils.isNotEmpty(query) ? "?" + query : "");
    }

    private void proxy(HttpServletRequest request, HttpServletResponse response, HttpRequestBase proxied) throws IOException {
        for (String header : FORWARDED_HEADERS) {
            if (request.getHeader(header) != null) {
                proxied.setHeader(header, request.getHeader(header));
            }
        }

        logger.debug(proxied.getMethod() + " " + proxied.getURI());
        try (CloseableHttpClient client = DefaultCongreeClient.newHttpClient()) {
            HttpResponse answer = client.execute(proxied);

            // Congree's status, including errors such as 401, is passed through as is.
            response.setStatus(answer.getStatusLine().getStatusCode());
            // Content-Type is the only response header copied back.
            Header contentType = answer.getFirstHeader("Content-Type");
            if (contentType != null) {
                response.setContentType(contentType.getValue());
            }
            // An answer without an entity leaves the response body empty.
            if (answer.getEntity() != null) {
                answer.getEntity().writeTo(response.getOutputStream());
            }
        }
    }
}
