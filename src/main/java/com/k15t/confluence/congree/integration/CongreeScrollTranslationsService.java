/*
 * Turns a Confluence page into per-language editor content. A page's storage body is converted to
 * editor format, forced into well-formed XHTML, and handed to the transformer together with the
 * key of the space's original language. That key is looked up through a cache keyed by space key.
 * The cache loader reads the space's language config, and any failure there leaves the original
 * language null rather than aborting. The public getEditorContent overloads resolve a page by id
 * or object, and all of them end in the AbstractPage variant.
 */
package com.k15t.confluence.congree.integration;

import com.atlassian.cache.Cache;
import com.atlassian.cache.CacheLoader;
import com.atlassian.cache.CacheManager;
import com.atlassian.cache.CacheSettingsBuilder;
import com.atlassian.confluence.content.render.xhtml.DefaultConversionContext;
import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.xhtml.api.EditorFormatService;
import com.k15t.confluence.congree.integration.copycat.Language;
import com.k15t.confluence.congree.integration.copycat.LanguageConfig;
import com.k15t.confluence.congree.integration.copycat.ScrollLanguageManager;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.inject.Inject;
import javax.inject.Named;
import javax.xml.stream.XMLStreamException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service for handling Scroll Translation/Language content.
 */
@Named
public class CongreeScrollTranslationsService {
    /**
     * Map key under which PageContent always stores the original-language content, whatever the
     * real language key is.
     */
    public static final String DEFAULT_LANGUAGE = "default";
    private static final Logger logger = LoggerFactory.getLogger(CongreeScrollTranslationsService.class);
    private static final String CACHE_KEY_ORIGINALLANGUAGEBYSPACEKEY = "com.k15t.congree.originallanguagebyspacekey.cache";
    private final EditorFormatService editorFormatService;
    private final ScrollLanguageManager scrollLanguageManager;
    private final ExtractTranslationEditorContentTransformer transformer;
    private final PageManager pageManager;
    private final CacheManager cacheManager;
    /**
     * Keyed by space key and filled lazily by the loader set up in the constructor; entries expire
     * four hours after their last access.
     */
    private Cache<String, Language> originalLanguageCache;

    @Inject
    public CongreeScrollTranslationsService(EditorFormatService editorFormatService,
                                            ScrollLanguageManager scrollLanguageManager,
                                            ExtractTranslationEditorContentTransformer transformer,
                                            PageManager pageManager,
                                            CacheManager cacheManager) {
        this.editorFormatService = editorFormatService;
        this.scrollLanguageManager = scrollLanguageManager;
        this.transformer = transformer;
        this.pageManager = pageManager;
        this.cacheManager = cacheManager;

        // A CacheLoader must not return null, so a missing or undefined config becomes
        // CacheNullElementException, which getEditorContent(AbstractPage) catches.
        originalLanguageCache = this.cacheManager.getCache(CACHE_KEY_ORIGINALLANGUAGEBYSPACEKEY, new CacheLoader<String, Language>() {
            @Override
            @Nonnull
            public Language load(@Nonnull String spaceKey) {
                logger.debug("Attempting to load original language for space with key: " + spaceKey);
                LanguageConfig languageConfig = scrollLanguageManager.getLanguageConfig(spaceKey);
                if (languageConfig != null && languageConfig.isDefined()) {
                    return languageConfig.getOriginal();
                } else {
                    throw new CacheNullElementException("Unable to find LanguageConfig for space with key: " + spaceKey);
                }
            }
        }, new CacheSettingsBuilder().remote().replicateViaInvalidation().expireAfterAccess(4, TimeUnit.HOURS).build());
    }

    public boolean isTranslationEnabled(String spaceKey) {
        return false;
    }

    /**
     * The id must be a decimal long; a non-numeric string makes Long.parseLong throw
     * NumberFormatException before any page lookup.
     */
    public PageContent getEditorContent(String pageId) {
        return getEditorContent(pageManager.getPage(Long.parseLong(pageId)));
    }

    /**
     * A null languageKey falls back to DEFAULT_LANGUAGE, so it yields the original content; a key
     * the transformer did not fill yields null from the map.
     */
    public String getEditorContent(long pageId, String languageKey) {
        PageContent pageContent = getEditorContent(pageManager.getPage(pageId));
        if (pageContent == null) {
            return null;
        }
        if (languageKey == null) {
            languageKey = DEFAULT_LANGUAGE;
        }
        return pageContent.getLanguageContent(languageKey);
    }

    /**
     * Steps run in a fixed order: convert storage to editor format, force well-formed XHTML,
     * resolve the original language, then let the transformer fill the fresh PageContent, which is
     * returned even when it stays empty.
     */
    public PageContent getEditorContent(AbstractPage page) {
        PageContent pageContent = new PageContent();
        String editorFormat = getEditorFormat(page);
        // avoid NPEs
        editorFormat = XhtmlUtil.enforceValidXhtml(editorFormat);

        // get original language
        Language originalLanguage = null;
        try {
            // A cache miss runs the loader here, so loader exceptions surface at this call.
            originalLanguage = originalLanguageCache.get(page.getSpaceKey());
        } catch (CacheNullElementException e) {
            // Ignore cache null exception, original language will be null then.
        } catch (Exception e) {
            // original language stays null
        }
        // The transformer receives the original language's key, or null when none could be
        // resolved.
        transformer.transform(pageContent, editorFormat, originalLanguage != null ? originalLanguage.getKey() : null);
        return pageContent;
    }

    /**
     * Converts the page's storage-format body into editor format; a null page, XMLStreamException
     * or XhtmlException all give an empty string, with conversion errors only logged.
     */
    private String getEditorFormat(AbstractPage page) {
        if (page != null) {
            try {
                return editorFormatService.convertStorageToEdit(page.getBodyAsString(), new DefaultConversionContext(page.toPageContext()));
            } catch (XMLStreamException e) {
                logger.error(e.getMessage());
            } catch (XhtmlException e) {
                logger.error(e.getMessage());
            }
        }
        return "";
    }

    /**
     * Maps a bare two-letter code to its region-tagged form, e.g. "de" gives "de-DE" and "ja"
     * gives "ja-JP"; matching is case-sensitive, so "DE" or any unlisted code gives "".
     */
    public String getAlternativeLanguageKey(String language) {
        switch (language) {
            case "de":
                return "de-DE";
            case "en":
                return "en-US";
            case "fr":
                return "fr-FR";
            case "es":
                return "es-ES";
            case "ja":
                return "ja-JP";
            default:
                return "";
        }
    }
}
