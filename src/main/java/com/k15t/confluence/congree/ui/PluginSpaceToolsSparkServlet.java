/*
 * Serves the space tools app through the inherited Spark servlet, adding only an access rule and a
 * dev-mode switch.
 */
package com.k15t.confluence.congree.ui;

import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.message.LocaleResolver;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.k15t.spark.base.RequestProperties;
import com.k15t.spark.confluence.ConfluenceAppServlet;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.ApplicationContext;

public class PluginSpaceToolsSparkServlet extends ConfluenceAppServlet {

    private UserManager userManager;

    public PluginSpaceToolsSparkServlet(final LoginUriProvider loginUriProvider,
                                        final UserManager userManager,
                                        final TemplateRenderer templateRenderer,
                                        final LocaleResolver localeResolver,
                                        final ApplicationProperties applicationProperties,
                                        final ApplicationContext applicationContext) {
        super(loginUriProvider, userManager, templateRenderer, localeResolver, applicationProperties, applicationContext);

        this.userManager = userManager;

    }

    @Override
    protected boolean hasPermissions(final RequestProperties props) {
        // Any authenticated user is permitted; requests with no remote user are refused.
        return userManager.getRemoteUser(props.getRequest()) != null;
    }

    @Override
    protected boolean isDevMode() {
        // Dev mode is on whenever the spark.dev.dir system property holds non-blank text.
        return StringUtils.isNotBlank(System.getProperty("spark.dev.dir"));
    }
}
