/*
 * Serves the REST calls under /api. One call lists a space's pages from the search index, with
 * per-language titles and stored page context. Another checks one page through the Congree client,
 * and a third fetches profiles for a language. The page list is built in doLuceneSearch, which
 * combines index queries, walks the hits newest-modified first and turns each hit into a JsonPage;
 * getPages only validates the request and wraps that list. Each endpoint answers any caught
 * exception with 400 and the exception message as body, and the page check runs inside a SAL
 * transaction.
 */
package com.k15t.confluence.congree.rest.impl;

import bucket.core.persistence.hibernate.HibernateHandle;

import com.atlassian.confluence.search.service.ContentTypeEnum;
import com.atlassian.confluence.search.v2.ContentSearch;
import com.atlassian.confluence.search.v2.InvalidSearchException;
import com.atlassian.confluence.search.v2.SearchManager;
import com.atlassian.confluence.search.v2.SearchQuery;
import com.atlassian.confluence.search.v2.SearchResult;
import com.atlassian.confluence.search.v2.SearchResults;
import com.atlassian.confluence.search.v2.SearchSort;
import com.atlassian.confluence.search.v2.query.BooleanQuery;
import com.atlassian.confluence.search.v2.query.ContentTypeQuery;
import com.atlassian.confluence.search.v2.query.InSpaceQuery;
import com.atlassian.confluence.search.v2.query.TermQuery;
import com.atlassian.confluence.search.v2.sort.ModifiedSort;
import com.atlassian.sal.api.transaction.TransactionCallback;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.k15t.confluence.congree.data.PageContextManager;
import com.k15t.confluence.congree.data.PropertyConstants;
import com.k15t.confluence.congree.integration.CongreeScrollTranslationsService;
import com.k15t.confluence.congree.rest.ApiResource;
import com.k15t.confluence.congree.rest.RestValidationHelper;
import com.k15t.confluence.congree.rest.model.JsonCongreeCheckedLevel;
import com.k15t.confluence.congree.rest.model.JsonLanguagePageContext;
import com.k15t.confluence.congree.rest.model.JsonObjectMapper;
import com.k15t.confluence.congree.rest.model.JsonPage;
import com.k15t.confluence.congree.rest.model.JsonPageCheck;
import com.k15t.confluence.congree.rest.model.JsonProfile;
import com.k15t.confluence.congree.rest.model.JsonTableInitialData;
import com.k15t.confluence.congree.services.webapi.CongreeClient;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/api")
public class DefaultApiResource implements ApiResource {

    private static final Logger logger = LoggerFactory.getLogger(DefaultApiResource.class);

    /**
     * Dependencies are injected into fields, so they are only usable once the container has built
     * the resource.
     */
    @Inject
    private SearchManager searchManager;

    @Inject
    private PageContextManager pageContextManager;

    @Inject
    CongreeClient congreeClient;

    @Inject
    private TransactionTemplate transactionTemplate;

    @Inject
    CongreeScrollTranslationsService congreeScrollTranslationsService;

    @Inject
    RestValidationHelper restValidationHelper;

    /**
     * {@inheritDoc}
     */
    @PUT
    @Path("/space/{spacekey}/pages")
    @Consumes(value = {MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    @Override
    public Response getPages(@PathParam("spacekey") String spaceKey, JsonTableInitialData tableInitialData) {
        // Exceptions from the checks or from the search all end in the catch below and become a
        // 400 carrying only the message.
        try {

            restValidationHelper.checkIsAuthenticatedUser();
            restValidationHelper.checkNonEmpty("spacekey", spaceKey);

            // The body must carry both lists, since doLuceneSearch calls isEmpty on each; a
            // missing body or list ends in the 400 path.
            List<JsonPage> result = doLuceneSearch(spaceKey, tableInitialData.versionIds, tableInitialData.languageKeys);

            return Response.status(Response.Status.OK).entity(result).build();
        } catch (Exception e) {
            logger.error(e.getMessage());
            return Response.status(Response.Status.BAD_REQUEST).entity(e.getMessage()).build();
        }
    }

    /**
     * Searches the index for the pages of the given space and returns them with their per-language context.
     */
    private List<JsonPage> doLuceneSearch(String spaceKey, List<String> versionIds, List<String> languageKeys) throws InvalidSearchException {
        List<JsonPage> results = new ArrayList<>();

        //create queries
        Set<SearchQuery> searchQueries = new HashSet<>();
        // The base criteria are pages only, within the given space; they are AND-ed with the
        // optional version filter below.
        searchQueries.add(new ContentTypeQuery(ContentTypeEnum.PAGE));
        searchQueries.add(new InSpaceQuery(spaceKey));

        // When any version ids are given, hits are limited to change pages, or to master pages
        // whose version id field is current; this OR sits inside the outer AND, so space and type
        // still apply.
        if (!versionIds.isEmpty()) {
            // only change pages or current unversioned master pages
            Set<SearchQuery> changePageQuery = new HashSet<>();
            changePageQuery.add(new TermQuery("com.k15t.scroll.versions.scroll-page-type", "change"));
            Set<SearchQuery> unversionedPageQuery = new HashSet<>();
            unversionedPageQuery.add(new TermQuery("com.k15t.scroll.versions.scroll-page-type", "masterPage"));
            unversionedPageQuery.add(new TermQuery("com.k15t.scroll.versions.version-id", "current"));

            searchQueries.add(BooleanQuery.orQuery(
                    BooleanQuery.composeAndQuery(changePageQuery),
                    BooleanQuery.composeAndQuery(unversionedPageQuery)
            ));
        }

        // Newest modification first, and the returned list keeps that order.
        ContentSearch search = new ContentSearch(
                BooleanQuery.composeAndQuery(searchQueries),
                new ModifiedSort(SearchSort.Order.DESCENDING));
        SearchResults searchResults = searchManager.search(search);

        // An IOException while building one hit skips only that page; the others are still
        // returned.
        for (SearchResult searchResult : searchResults) {
            try {
                // The handle is cast to HibernateHandle and its numeric id becomes the page id
                // string, e.g. 12345 becomes "12345"; a ClassCastException is not caught here and
                // fails the whole request.
                String id = "" + ((HibernateHandle) searchResult.getHandle()).getId();

                String scrollPageTitle = searchResult.getField("com.k15t.scroll.versions.scroll-page-title");
                // A non-empty Scroll page title field wins; otherwise the index display title is
                // used.
                String title = StringUtils.isNotEmpty(scrollPageTitle)
                        ? scrollPageTitle
                        :  searchResult.getDisplayTitle();

                String link = searchResult.getUrlPath();
                Date lastModificationDate = searchResult.getLastModificationDate();
                String versionId = searchResult.getField("com.k15t.scroll.versions.version-id");

                // One context per language key, all sharing the same link.
                Map<String, JsonLanguagePageContext> target = new HashMap<>();
                // Example: with keys [de, fr] and only a de translation title indexed, de gets
                // that title and fr falls back to the page title; an empty key list gives a single
                // entry under the default language.
                if (!languageKeys.isEmpty()) {
                    for (String languageKey : languageKeys) {
                        String translatedTitle = searchResult.getField("com.k15t.scroll.versions.translations.title." + languageKey);
                        String languageTitle = StringUtils.isNotEmpty(translatedTitle)
                                ? translatedTitle
                                : title;
                        JsonLanguagePageContext translatedPage = new JsonLanguagePageContext(languageKey, languageTitle, link, null);
                        target.put(languageKey, translatedPage);
                    }
                } else {
                    JsonLanguagePageContext untranslatedPage = new JsonLanguagePageContext(CongreeScrollTranslationsService.DEFAULT_LANGUAGE, title, link, null);
                    target.put(CongreeScrollTranslationsService.DEFAULT_LANGUAGE, untranslatedPage);
                }

                // Stored page context from the index field, when present, is deserialized into a
                // language-keyed map and combined with the entries built above through
                // JsonObjectMapper.merge.
                String congreeContext = searchResult.getField(PropertyConstants.PAGE_CONTEXT_LUCENE_INDEX_EXTRACTOR_KEY);
                if (StringUtils.isNotEmpty(congreeContext)) {
                    Map<String, JsonLanguagePageContext> source = JsonObjectMapper.deserializeLanguagePageContextMap(congreeContext);
                    JsonObjectMapper.merge(source, target);
                }

                // The modification date is sent as epoch milliseconds; a hit without a date throws
                // here, outside the IOException catch, and fails the request.
                JsonPage jsonPage = new JsonPage(id, target, versionId, lastModificationDate.getTime());

                results.add(jsonPage);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return results;
    }

    /**
     * {@inheritDoc}
     */
    @PUT
    @Path("/check")
    @Consumes(value = {MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    @Override
    public Response checkPage(JsonPageCheck jsonPageCheck) {
        try {
            // The score update and building of the response both run inside the transaction
            // callback.
            return transactionTemplate.execute(new TransactionCallback<Response>() {

                public Response doInTransaction() {

                    // pageId arrives as a string and is parsed to long; a non-numeric id throws
                    // NumberFormatException.
                    JsonCongreeCheckedLevel result = congreeClient.updateScore(
                            jsonPageCheck.profileId,
                            Long.parseLong(jsonPageCheck.pageId),
                            jsonPageCheck.languageKey);

                    // A null result from the client is treated as a failed check and answered with
                    // 400 naming the page id.
                    return (result != null)
                            ? Response.status(Response.Status.OK).entity(result).build()
                            : Response.status(Response.Status.BAD_REQUEST).entity("Cannot perform check for a page with id " + jsonPageCheck.pageId).build();
                }
            });
        } catch (Exception e) {
            logger.error(e.getMessage());
            return Response.status(Response.Status.BAD_REQUEST).entity(e.getMessage()).build();
        }
    }

    /**
     * {@inheritDoc}
     */
    @GET
    @Path("/profiles")
    @Produces({MediaType.APPLICATION_JSON})
    @Override
    public Response getProfilesForLanguage(@QueryParam("language") String language) throws UnsupportedEncodingException {
        try {
            List<JsonProfile> result = congreeClient.getProfiles(language);

            // A null list from the client is answered with 400.
            return (result != null)
                    ? Response.status(Response.Status.OK).entity(result).build()
                    : Response.status(Response.Status.BAD_REQUEST).entity("Cannot perform check for all pages").build();
        } catch (Exception e) {
            logger.error(e.getMessage());
            return Response.status(Response.Status.BAD_REQUEST).entity(e.getMessage()).build();
        }
    }
}
