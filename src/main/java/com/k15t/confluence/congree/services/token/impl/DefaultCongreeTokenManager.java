/*
 * Obtains and caches Congree OAuth2 bearer tokens per Confluence user. getAccessToken looks up the
 * current user's lower-case name in a clustered cache whose loader fetches a token through
 * _getOAuthToken, which first validates the license and then posts a password-grant form carrying
 * the user name and the configured TrustCMS secret. getAccessTokenAsString extracts the
 * access_token field from that cached JSON, while getTestAccessTokenAsString calls _getOAuthToken
 * directly with a supplied configuration and caches nothing. The cache is built in the
 * constructor, before any token can be requested.
 */
package com.k15t.confluence.congree.services.token.impl;

import com.atlassian.cache.Cache;
import com.atlassian.cache.CacheLoader;
import com.atlassian.cache.CacheManager;
import com.atlassian.cache.CacheSettingsBuilder;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.k15t.confluence.congree.integration.CacheNullElementException;
import com.k15t.confluence.congree.services.config.ConfigurationManager;
import com.k15t.confluence.congree.services.config.IntegrationConfig;
import com.k15t.confluence.congree.services.license.LicenseManager;
import com.k15t.confluence.congree.services.token.CongreeTokenManager;
import com.k15t.confluence.congree.services.webapi.impl.DefaultCongreeClient;
import com.k15t.vsl.base.exception.LicenseException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named
public class DefaultCongreeTokenManager implements CongreeTokenManager {

    private static final Logger logger = LoggerFactory.getLogger(DefaultCongreeTokenManager.class);

    private final CacheManager cacheManager;
    private final ConfigurationManager configurationManager;
    private final LicenseManager licenseManager;

    private static final String CACHE_KEY_OAUTHUSERTOKEN = "com.k15t.congree.oauthusertoken.cache";

    /**
     * One entry per user lower name, holding the parsed token response; entries are written only
     * by the loader below.
     */
    private Cache<String, JsonNode> oauthUserTokenCache;

    @Inject
    public DefaultCongreeTokenManager(final CacheManager cacheManager,
                                      final ConfigurationManager configurationManager,
                                      final LicenseManager licenseManager) {
        this.cacheManager = cacheManager;
        this.configurationManager = configurationManager;
        this.licenseManager = licenseManager;


        // Changes are propagated to other cluster nodes as invalidations rather than copied
        // values, so a node without an entry loads its own; entries expire 15 minutes after being
        // written, however often they are read, so a token is reused for at most that long.
        oauthUserTokenCache = this.cacheManager
                .getCache(CACHE_KEY_OAUTHUSERTOKEN, new CacheLoader<String, JsonNode>() {

                    // Refuses blank keys and any key other than the current thread's user, so one
                    // user's lookup cannot load a token for someone else; with no logged-in user
                    // both sides are "anonymous", so a token is requested for the name
                    // "anonymous".
                    @Override
                    @Nonnull
                    public JsonNode load(@Nonnull String userLowerName) {
                        // attempt to cache only for the current user
                        if (StringUtils.isBlank(userLowerName) || !StringUtils
                                .equals(userLowerName, getAuthenticatedUserLowerName())) {
                            throw new CacheNullElementException("oauth token can't be loaded for another user.");
                        }

                        logger.debug("Attempting to load oauth token for user: " + userLowerName);
                        final IntegrationConfig config = configurationManager.getConfig();

                        JsonNode oauthToken;
                        try {
                            oauthToken = _getOAuthToken(config, userLowerName);
                        } catch (LicenseException e) {
                            // A license failure becomes the cache's null-element exception, so no
                            // entry is stored and the next lookup tries again.
                            throw new CacheNullElementException();
                        }

                        if (oauthToken != null) {
                            return oauthToken;
                        }
                        // Null covers non-200 replies and request errors; throwing instead of
                        // returning keeps the failure out of the cache.
                        throw new CacheNullElementException("Unable to retrieve oauth token for user: " + userLowerName);
                    }
                }, new CacheSettingsBuilder()
                        .remote()
                        .replicateViaInvalidation()
                        .expireAfterWrite(15, TimeUnit.MINUTES)
                        .build());
    }

    /**
     * Returns the parsed JSON token response, or null when the server answers with a status other
     * than 200 or when building, sending, reading or parsing fails; only a LicenseException
     * escapes, and it is thrown before any HTTP call.
     */
    private JsonNode _getOAuthToken(IntegrationConfig config, String userLowerName) throws LicenseException {
        // Runs outside the try block, so its LicenseException is not swallowed by the catch below.
        licenseManager.validateLicense();

        // The client is closed when the block ends, after the body has been read.
        try (CloseableHttpClient client = DefaultCongreeClient.newHttpClient()) {
            final HttpPost request = new HttpPost(config.getAccessTokenUrl());
            request.setHeader("Accept", "application/json");

            final List<NameValuePair> params = new ArrayList<>();
            // Fixed password-grant parameters: the user is identified by name and authenticated
            // with the shared TrustCMS secret from the configuration, not a personal password.
            params.add(new BasicNameValuePair("client_id", "CongreeWebAPI"));
            params.add(new BasicNameValuePair("scope", "webApi"));
            params.add(new BasicNameValuePair("grant_type", "password"));
            params.add(new BasicNameValuePair("congree_auth_type", "trustcms"));
            params.add(new BasicNameValuePair("username", userLowerName));
            params.add(new BasicNameValuePair("password", config.getTrustCMSSecret()));
            params.add(new BasicNameValuePair("third_party_identifier", config.getThirdPartyIdentifier()));

            request.setEntity(new UrlEncodedFormEntity(params, StandardCharsets.UTF_8));

            logger.debug("Before executing POST request to '" + config.getAccessTokenUrl() + "' – to retrieve OAuth2 bearer token.");
            HttpResponse response = client.execute(request);

            logger.debug("Trying to authenticate user '" + userLowerName + "' – retrieving OAuth2 bearer token.");
            // The body is read before the status check so its length is logged even for failed
            // replies.
            final String result = IOUtils.toString(response.getEntity().getContent(), StandardCharsets.UTF_8);

            logger.debug("Executed authentication");
            logger.debug("Authentication returned result of length: '" + result.length() + "'");
            logger.debug("Authentication returned status code: '" + response.getStatusLine().getStatusCode() + "'");
            logger.debug("Authentication returned status reason: '" + response.getStatusLine().getReasonPhrase() + "'");
            // Any status other than 200, including other 2xx codes, is treated as no token.
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                return null;
            }

            final ObjectMapper objectMapper = new ObjectMapper();
            return objectMapper.readTree(result); // return parsed auth_token response
        } catch (Exception e) {
            logger.error("Unable to retrieve the OAuth token from '" + config.getAccessTokenUrl() + "'", e);
            return null;
        }
    }

    /**
     * Falls back to the literal "anonymous" when no user is bound to the thread, so the cache key
     * and the loader's check agree.
     */
    private String getAuthenticatedUserLowerName() {
        ConfluenceUser user = AuthenticatedUserThreadLocal.get();
        return user != null ? user.getLowerName() : "anonymous";
    }

    @Override
    public JsonNode getAccessToken() {
        // Returns the cached response or runs the loader on a miss; a loader exception propagates
        // out of this call instead of becoming a null value.
        return oauthUserTokenCache.get(getAuthenticatedUserLowerName());
    }

    @Override
    public String getAccessTokenAsString() {
        final JsonNode jsonNode = getAccessToken();

        // A response without an access_token field yields null; asText also converts non-text
        // values to a string.
        final JsonNode accessTokenNode = jsonNode.get("access_token");
        if (accessTokenNode != null) {
            return accessTokenNode.asText();
        }

        return null;
    }

    @Override
    public String getTestAccessTokenAsString(IntegrationConfig config) throws LicenseException {
        // Bypasses the cache and uses the caller's configuration instead of the stored one, so
        // every call makes a new request whose result is never cached; a null response and a
        // missing access_token both yield null.
        final JsonNode jsonNode = _getOAuthToken(config, getAuthenticatedUserLowerName());

        if (jsonNode != null) {
            final JsonNode accessTokenNode = jsonNode.get("access_token");
            if (accessTokenNode != null) {
                return accessTokenNode.asText();
            }
        }

        return null;
    }


}
