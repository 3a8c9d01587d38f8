/*
 * Declares host-application and plugin-framework services as fields carrying both @ComponentImport
 * and @Inject, so the Atlassian Spring Scanner imports each of them into the plugin's container
 * and the host injects them here. The class has no methods and never reads its fields. Its only
 * job is to be picked up as a named bean so that the imports take place. Each field is matched to
 * a host component by its declared type, except for the one import that gives an explicit name.
 */
package com.k15t.confluence.congree;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.cache.CacheManager;
import com.atlassian.confluence.api.service.content.SpacePropertyService;
import com.atlassian.confluence.content.render.xhtml.XmlEventReaderFactory;
import com.atlassian.confluence.content.render.xhtml.XmlOutputFactory;
import com.atlassian.confluence.core.ContentEntityManager;
import com.atlassian.confluence.core.ContentPropertyManager;
import com.atlassian.confluence.core.SynchronizationManager;
import com.atlassian.confluence.core.persistence.ContentEntityObjectDao;
import com.atlassian.confluence.pages.DraftsTransitionHelper;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.search.ConfluenceIndexer;
import com.atlassian.confluence.search.v2.SearchManager;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.xhtml.api.EditorFormatService;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.sal.api.message.LocaleResolver;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.templaterenderer.TemplateRenderer;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Centralizes the component imports for this plugin.
 * <p>
 * All host components used by the plugin are imported in this single location, so other classes can simply inject
 * them without declaring the imports themselves.
 */
@Named
public class ComponentImporter {

    // PLUGIN //

    @ComponentImport
    @Inject
    private PluginAccessor pluginAccessor;

    // HOST APPLICATION //

    @ComponentImport
    @Inject
    private I18nResolver i18n;

    @ComponentImport
    @Inject
    private EditorFormatService editorFormatService;

    @ComponentImport
    @Inject
    private EventPublisher eventPublisher;

    @ComponentImport
    @Inject
    private TemplateRenderer renderer;

    @ComponentImport
    @Inject
    private PermissionManager permissionManager;

    @ComponentImport
    @Inject
    private ApplicationProperties applicationProperties;

    /**
     * This field is package-private while most of the others are private. It imports the same
     * TransactionTemplate type as the field below, and neither gives a name, so both are resolved
     * by type alone.
     */
    @ComponentImport
    @Inject
    TransactionTemplate restTransactionTemplate;

    @ComponentImport
    @Inject
    private ContentEntityObjectDao contentEntityObjectDao;

    @ComponentImport
    @Inject
    private ContentPropertyManager contentPropertyManager;

    @ComponentImport
    @Inject
    private ContentEntityManager contentEntityManager;

    @ComponentImport
    @Inject
    private DraftsTransitionHelper draftsTransitionHelper;

    @ComponentImport
    @Inject
    private PageManager pageManager;

    @ComponentImport
    @Inject
    private SearchManager searchManager;

    /**
     * This second TransactionTemplate import duplicates the type of restTransactionTemplate.
     * Removing either field still leaves that type imported.
     */
    @ComponentImport
    @Inject
    private TransactionTemplate transactionTemplate;

    @ComponentImport
    @Inject
    private ConfluenceIndexer confluenceIndexer;

    @ComponentImport
    @Inject
    private BandanaManager bandanaManager;

    @ComponentImport
    @Inject
    private XmlEventReaderFactory xmlEventReaderFactory;

    /**
     * The explicit value "xmlFragmentOutputFactory" selects the host component registered under
     * that name instead of matching by the XmlOutputFactory type alone.
     */
    @ComponentImport("xmlFragmentOutputFactory")
    @Inject
    private XmlOutputFactory xmlFragmentOutputFactory;

    @ComponentImport
    @Inject
    private CacheManager cacheManager;

    /**
     * Package-private like restTransactionTemplate, so code in the same package can read this
     * field directly from an instance of this class.
     */
    @ComponentImport
    @Inject
    SettingsManager settingsManager;

    @ComponentImport
    @Inject
    private SynchronizationManager synchronizationManager;

    @ComponentImport
    @Inject
    private UserAccessor userAccessor;

    @ComponentImport
    @Inject
    private SpacePropertyService spacePropertyService;

    @ComponentImport
    @Inject
    private LoginUriProvider loginUriProvider;

    @ComponentImport
    @Inject
    private UserManager userManager;

    @ComponentImport
    @Inject
    private LocaleResolver localeResolver;
}
