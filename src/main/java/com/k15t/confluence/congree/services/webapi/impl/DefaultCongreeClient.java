/*
 * Calls the Congree web API for the current Confluence user to score page content and to list rule
 * sets. Each authenticated GET or POST builds a new HTTP client, takes a bearer token from
 * CongreeTokenManager and returns the response body as text, or null on failure. updateScore reads
 * the editor content for a page and language, either records a zero score for empty content or
 * posts the content for a linguistic check, and stores the resulting release level through
 * PageContextManager. getProfiles fetches the available rule sets and, when a language is given,
 * fetches each rule set's language to keep only matching ones. URL templates are read from the
 * integration configuration on each call.
 */
package com.k15t.confluence.congree.services.webapi.impl;

import com.atlassian.json.jsonorg.JSONObject;
import com.k15t.confluence.congree.data.PageContextManager;
import com.k15t.confluence.congree.integration.CongreeScrollTranslationsService;
import com.k15t.confluence.congree.integration.XhtmlUtil;
import com.k15t.confluence.congree.rest.model.JsonCongreeCheckedLevel;
import com.k15t.confluence.congree.rest.model.JsonProfile;
import com.k15t.confluence.congree.services.config.ConfigurationManager;
import com.k15t.confluence.congree.services.token.CongreeTokenManager;
import com.k15t.confluence.congree.services.webapi.CongreeClient;
import com.k15t.confluence.congree.services.webapi.model.JsonRuleSet;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.NotImplementedException;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DefaultCongree webApi client which can be used from the Connector.
 */
@Named
public class DefaultCongreeClient implements CongreeClient {

    private static final Logger logger = LoggerFactory.getLogger(DefaultCongreeClient.class);

    /**
     * Charset name used for request bodies, response decoding and URL-encoding of profile and
     * rule-set names.
     */
    final String UTF8 = "UTF-8";

    @Inject
    private PageContextManager pageContextManager;

    @Inject
    private CongreeScrollTranslationsService congreeScrollTranslationsService;

    @Inject
    private CongreeTokenManager congreeTokenManager;

    @Inject
    private ConfigurationManager configurationManager;


    /**
     * Creates HttpClient.
     */
    public static CloseableHttpClient newHttpClient() {
        // useSystemProperties makes the client honour JVM system properties such as proxy
        // settings; each caller gets a fresh client and is responsible for closing it.
        return HttpClientBuilder.create()
                .useSystemProperties()
                .build();
    }

    /**
     * Returns the response body whatever the HTTP status, so an error body is passed back as
     * content; any throwable, including a failure to obtain the token, is printed and turned into
     * null.
     */
    private String doAuthenticatedGet(String url) {

        logger.debug("GET " + url);

        try (CloseableHttpClient client = newHttpClient()) {
            // The token is looked up per request, so it comes from the per-user cache and may
            // trigger a token request on a miss.
            final String token = congreeTokenManager.getAccessTokenAsString();

            final HttpGet request = new HttpGet(url);
            request.addHeader("Authorization", "bearer " + token);

            final HttpResponse response = client.execute(request);

            return getResponseContent(response);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public HttpResponse doAuthenticatedGetTest(String url, String token) {
        try {
            final HttpClient client = newHttpClient();
            final HttpGet request = new HttpGet(url);
            request.addHeader("Authorization", "bearer " + token);

            return client.execute(request);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sends the JSON body as UTF-8 with JSON accept and content-type headers; like the GET helper
     * it returns the body for any status and null on any throwable.
     */
    private String doAuthenticatedPost(String url, JSONObject requestBody) {

        logger.debug("POST " + url);

        try (CloseableHttpClient client = newHttpClient()) {
            final String token = congreeTokenManager.getAccessTokenAsString();
            final HttpPost request = new HttpPost(url);

            final StringEntity params = new StringEntity(requestBody.toString(), UTF8);
            request.setEntity(params);
            request.setHeader("Accept", "application/json");
            request.setHeader("Content-type", "application/json");
            request.addHeader("Authorization", "bearer " + token);

            final HttpResponse response = client.execute(request);

            return getResponseContent(response);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the whole entity as UTF-8 before logging the status; an IOException yields null.
     */
    private String getResponseContent(HttpResponse response) {
        try {
            final String result = IOUtils.toString(response.getEntity().getContent(), UTF8);

            logger.debug("Returned status code: '" + response.getStatusLine().getStatusCode() + "'");
            logger.debug("Returned status reason: '" + response.getStatusLine().getReasonPhrase() + "'");
            return result;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Updates given Confluence content with checked level info.
     */
    @Override
    public JsonCongreeCheckedLevel updateScore(String profileId, long pageId, @Nullable String languageKey) {

        // This empty instance is what gets returned when the API reply has no Reporting section.
        JsonCongreeCheckedLevel result = new JsonCongreeCheckedLevel();

        // A missing profile id or the literal string "null" skips all work and returns null.
        if (StringUtils.isNotEmpty(profileId) && !StringUtils.equals(profileId, "null")) {

            String content = congreeScrollTranslationsService.getEditorContent(pageId, languageKey);
            try {
                // Content counts as empty when blank or identical to the normalized form of an
                // empty paragraph or of a paragraph holding only a line break, so the match
                // depends on the editor content being in the form XhtmlUtil produces.
                final boolean isEmpty = StringUtils.isBlank(content) || StringUtils.equals(content, XhtmlUtil.enforceValidXhtml("<p></p>"))
                                           || StringUtils.equals(content, XhtmlUtil.enforceValidXhtml("<p><br clear=\"none\"></br></p>"));

                //in case of empty content no additional web api call will be performed.
                if (isEmpty) {
                    // Empty pages get a score of 0 stamped with the current time and stored like a
                    // real result, without any web API call.
                    result = new JsonCongreeCheckedLevel(profileId, 0d, System.currentTimeMillis());
                    pageContextManager.update("" + pageId, languageKey, result);
                    return result;
                } else {
                    //process non-empty content.
                    final JSONObject requestBody = createLinguisticCheckBodyRequest(content);

                    //determine webApi url
                    final String pageCheckUrl = configurationManager.getConfig().getPageCheckUrl();

                    // The page-check URL is a format template filled with the profile id;
                    // URLEncoder turns spaces into "+", which is replaced with "%20" for use in a
                    // URL path, so "My Profile" becomes "My%20Profile".
                    final String responseContent = doAuthenticatedPost(String.format(pageCheckUrl, URLEncoder.encode(profileId, UTF8).replace("+", "%20")), requestBody);

                    //parse json
                    final ObjectMapper objectMapper = new ObjectMapper();
                    // A reply that cannot be parsed ends in the catch below and returns null.
                    final JsonNode jsonNode = objectMapper.readTree(responseContent);

                    //retrieve release_level
                    if (jsonNode.get("Reporting") != null) {
                        // ReleaseLevel is read as a double; if Reporting lacks it, get returns
                        // null and the resulting exception is caught below, giving null.
                        Double releaseLevel = jsonNode.get("Reporting").get("ReleaseLevel").getDoubleValue();

                        logger.debug("Returned release Level: '" + releaseLevel + "'");
                        result = new JsonCongreeCheckedLevel(profileId, releaseLevel, System.currentTimeMillis());
                        //store the checked level for the page
                        pageContextManager.update("" + pageId, languageKey, result);
                    } else {
                        // On an error reply the empty result is returned and nothing is stored for
                        // the page.
                        logger.error("Returned error - release level can't be parsed due to:'" + jsonNode.get("Message") + "'");
                    }
                }
                return result;
            } catch (Throwable e) {
                // Any failure while reading content, calling the API or storing the result reaches
                // the caller as null, not as a zero score.
                logger.error("Unable to check the page with id " + pageId, e);
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Wraps the page XHTML in the Xml field and asks only for the reporting section that
     * updateScore reads ReleaseLevel from, turning off valid terms, context mapping and
     * term-candidate extraction.
     */
    private JSONObject createLinguisticCheckBodyRequest(String content) {
        final JSONObject requestBody = new JSONObject();
        final JSONObject options = new JSONObject();

        requestBody.put("Xml", content);
        options.put("IncludeValidTerms", false);
        options.put("IncludeReporting", true);
        options.put("IncludeContextMapping", false);
        options.put("ExtractTermCandidates", false);

        requestBody.put("Options", options);
        return requestBody;
    }

    @Override
    public List<String> updateScore() {
        // Always throws, so the bulk variant cannot be used.
        throw new NotImplementedException("bulk check not yet implemented!");
    }

    /**
     * Returns Congree rule sets (profiles/modules/dictionaries).
     */
    @Override
    public List<JsonProfile> getProfiles(@Nullable String language) {

        // Both URLs are read once per call; the language URL is a format template taking one
        // encoded rule-set name.
        final String rulesetsUrl = configurationManager.getConfig().getRuleSetsUrl();
        final String languageUrl = configurationManager.getConfig().getLanguageUrl();

        // Only IOException is caught in either branch, so after such a failure the list holds
        // whatever was added before it, possibly nothing.
        List<JsonProfile> results = new ArrayList<>();

        //we can simply retrieve all ruleSets for undefined language
        if (StringUtils.isEmpty(language) || StringUtils.equals(language, "null")) {
            try {
                final ObjectMapper objectMapper = new ObjectMapper();
                final String rulesetsJson = doAuthenticatedGet(rulesetsUrl);

                final JsonRuleSet ruleSet = objectMapper.readValue(rulesetsJson, JsonRuleSet.class);
                final List<String> rulesets = ruleSet.getAvailableRuleSets();
                //ignore Congree Standard default profile
                for (String ruleset : rulesets) {
                    if (!StringUtils.equalsIgnoreCase(ruleset, "Congree Standard")) {
                        results.add(new JsonProfile(ruleset));
                        logger.debug("Added ruleset '" + ruleset + "'");
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else { //we need to map Confluence languageKey to Congree language of given ruleset.
            // Underscores become hyphens before comparing, so "de_DE" becomes "de-DE".
            language = StringUtils.replace(language, "_", "-");
            try {
                final ObjectMapper objectMapper = new ObjectMapper();
                final String rulesetsJson = doAuthenticatedGet(rulesetsUrl);

                final List<String> rulesets = objectMapper.readValue(rulesetsJson, JsonRuleSet.class).getAvailableRuleSets();
                for (String ruleset : rulesets) {
                    // One extra GET per rule set, so the cost grows with the number of rule sets;
                    // names are encoded the same way as profile ids in updateScore.
                    final String languageJson = doAuthenticatedGet(String.format(languageUrl, URLEncoder.encode(ruleset, UTF8).replace("+", "%20")));
                    final JsonNode jsonNode = objectMapper.readTree(languageJson);
                    // path never returns null, so a reply without LanguageSettings.Language yields
                    // a null language that matches neither key and drops that rule set.
                    final String rulesetLanguage = jsonNode.path("LanguageSettings").path("Language").getTextValue();
                    logger.debug("Found rulesetLanguage '" + rulesetLanguage + "'");
                    logger.debug("Found ruleset '" + ruleset + "'");

                    //ignore Congree Standard default profile
                    if ((StringUtils.equals(language, rulesetLanguage) || StringUtils
                            .equals(congreeScrollTranslationsService.getAlternativeLanguageKey(language), rulesetLanguage))//check original Confluence locale and its alternative key
                        && !StringUtils.equalsIgnoreCase(ruleset, "Congree Standard")) {
                        results.add(new JsonProfile(ruleset));
                        logger.debug("Added ruleset '" + ruleset + "'");
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return results;
    }
}
