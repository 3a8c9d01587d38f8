/*
 * Serves the global configuration app through the inherited Spark servlet, with no template
 * variables and dev mode switched by a system property.
 */
package com.k15t.confluence.congree.ui.admin;

import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.message.LocaleResolver;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.k15t.spark.base.MessageBundleProvider;
import com.k15t.spark.confluence.ConfluenceAppServlet;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.ApplicationContext;

@SuppressWarnings("UnusedDeclaration")
public class GlobalConfigSparkServlet extends ConfluenceAppServlet {

    protected static final String SCROLL_TRANSLATIONS_PLUGIN_KEY = "com.k15t.scroll.scroll-translations";

    public GlobalConfigSparkServlet(final LoginUriProvider loginUriProvider,
                                    final UserManager userManager,
                                    final TemplateRenderer templateRenderer,
                                    final LocaleResolver localeResolver,
                                    final ApplicationProperties applicationProperties,
                                    final ApplicationContext applicationContext) {
        super(loginUriProvider, userManager, templateRenderer, localeResolver, applicationProperties, applicationContext);
    }

    @Override
    protected Map<String, Object> getVelocityContext(final HttpServletRequest request) {
        // Templates get a new, empty map, so they see no servlet-supplied variables.
        return new HashMap<>();
    }

    @Override
    protected MessageBundleProvider initMessageBundleProvider() {
        getServletConfig().getInitParameter("ng-translate-message-bundle");

        return null;
    }

    @Override
    protected boolean isDevMode() {
        // Same rule as the space tools servlet: a non-blank spark.dev.dir system property enables
        // dev mode.
        return StringUtils.isNotBlank(System.getProperty("spark.dev.dir"));
    }
}
