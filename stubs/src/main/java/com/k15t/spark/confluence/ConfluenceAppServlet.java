// Stand-in for K15t Spark's app servlet: serves the app's page from its resource path, or sends to the login URI.
package com.k15t.spark.confluence;

import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.message.LocaleResolver;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.k15t.spark.base.MessageBundleProvider;
import com.k15t.spark.base.RequestProperties;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.springframework.context.ApplicationContext;

public abstract class ConfluenceAppServlet extends HttpServlet {

    private final LoginUriProvider loginUriProvider;

    private final UserManager userManager;

    protected ConfluenceAppServlet(LoginUriProvider loginUriProvider, UserManager userManager,
                                   TemplateRenderer templateRenderer, LocaleResolver localeResolver,
                                   ApplicationProperties applicationProperties, ApplicationContext applicationContext) {
        // The other services are neither kept nor used.
        this.loginUriProvider = loginUriProvider;
        this.userManager = userManager;
    }

    @Override
    public void init() {
        initMessageBundleProvider();
    }

    protected MessageBundleProvider initMessageBundleProvider() {
        return null;
    }

    protected boolean hasPermissions(RequestProperties props) {
        return userManager.getRemoteUser(props.getRequest()) != null;
    }

    protected boolean isDevMode() {
        return false;
    }

    protected Map<String, Object> getVelocityContext(HttpServletRequest request) {
        return new HashMap<>();
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        if (!hasPermissions(new RequestProperties(request))) {
            response.sendRedirect(loginUriProvider.getLoginUri(URI.create(request.getRequestURI())).toString());
            return;
        }
        // Context entries only become request attributes; Spark renders index.html with Velocity,
        // but this stub sends it as is.
        getVelocityContext(request).forEach(request::setAttribute);
        if (isDevMode()) {
            response.setHeader("Cache-Control", "no-cache");
        }
        // Each request gets the index.html under resource-path, whatever its path; Spark serves
        // the requested file.
        try (InputStream page = getClass().getResourceAsStream(getInitParameter("resource-path") + "index.html")) {
            response.setContentType("text/html;charset=UTF-8");
            response.getWriter().write(IOUtils.toString(page, StandardCharsets.UTF_8));
        }
    }
}
