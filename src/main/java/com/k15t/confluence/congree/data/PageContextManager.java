/*
 * Reads and writes one JSON text property on a page that maps a language key to that language's
 * page context. The public update resolves a numeric content id and skips unknown ids, non-page
 * content and drafts. It then merges one checked level into the map entry for the language, writes
 * the serialized map back and re-indexes the page. The re-index lets
 * PageContextLuceneIndexExtractor, which reads through get, pick up the new value.
 */
package com.k15t.confluence.congree.data;

import com.atlassian.confluence.core.ContentEntityManager;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.ContentPropertyManager;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.search.ConfluenceIndexer;
import com.k15t.confluence.congree.integration.CongreeScrollTranslationsService;
import com.k15t.confluence.congree.rest.model.JsonCongreeCheckedLevel;
import com.k15t.confluence.congree.rest.model.JsonLanguagePageContext;
import com.k15t.confluence.congree.rest.model.JsonObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named
public class PageContextManager
{
    @Inject
    private ContentEntityManager contentEntityManager;
    @Inject
    private ContentPropertyManager contentPropertyManager;
    @Inject
    private ConfluenceIndexer confluenceIndexer;

    private static final Logger logger = LoggerFactory.getLogger(PageContextManager.class);

    /**
     * Returns the raw stored JSON, or null for null input, non-page content, drafts, or a page
     * that has no such property.
     */
    public String get(ContentEntityObject ceo)
    {
        if (ceo != null && ceo instanceof AbstractPage && !ceo.isDraft())
        {
            return contentPropertyManager.getTextProperty(ceo, PropertyConstants.PAGE_CONTEXT_CONTENT_PROPERTY_KEY);
        } else
        {
            return null;
        }
    }

    /**
     * contentIdAsString must be a decimal number, because Long.parseLong throws
     * NumberFormatException otherwise; an id that resolves to nothing returns without any change.
     */
    public void update(String contentIdAsString, String languageKey, JsonCongreeCheckedLevel json) throws IOException {
        ContentEntityObject ceo = contentEntityManager.getById(Long.parseLong(contentIdAsString));
        if (ceo == null || !(ceo instanceof AbstractPage) || ceo.isDraft())
        {
            return;
        }
        update(ceo, PropertyConstants.PAGE_CONTEXT_CONTENT_PROPERTY_KEY, languageKey, json);
    }

    private void update(ContentEntityObject ceo, String key, String languageKey, JsonCongreeCheckedLevel json) throws IOException
    {
        // A null or empty language key falls back to the default language, so "" and null both
        // write to the same entry.
        languageKey = StringUtils.defaultIfEmpty(languageKey, CongreeScrollTranslationsService.DEFAULT_LANGUAGE);
        String currentValue = contentPropertyManager.getTextProperty(ceo, key);
        Map<String,JsonLanguagePageContext> target = new HashMap<>();
        // With no stored value, the merge starts from an empty map, and the first update creates
        // the property.
        if (StringUtils.isNotEmpty(currentValue)){
            target = JsonObjectMapper.deserializeLanguagePageContextMap(currentValue);
        }
        // The new entry carries only the language and the one checked profile;
        // JsonObjectMapper.merge folds it into the map read above.
        JsonLanguagePageContext translatedPage = new JsonLanguagePageContext(languageKey, null, null, null);
        translatedPage.addCheckedProfile(json);
        JsonObjectMapper.merge(translatedPage, target);

        contentPropertyManager.setTextProperty(ceo, key, JsonObjectMapper.serializeLanguagePageContextMap(target));
        // Re-indexing after the write makes the search field match the new property text.
        confluenceIndexer.reIndex(ceo);
    }
}
