// Stand-in for the Confluence host: starts the plug-in from its descriptor in a Spring context and serves it on localhost.
package standin.confluence;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.cache.CacheManager;
import com.atlassian.confluence.api.service.content.SpacePropertyService;
import com.atlassian.confluence.content.render.xhtml.XmlEventReaderFactory;
import com.atlassian.confluence.content.render.xhtml.XmlOutputFactory;
import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.core.ContentEntityManager;
import com.atlassian.confluence.core.ContentPropertyManager;
import com.atlassian.confluence.core.SynchronizationManager;
import com.atlassian.confluence.core.persistence.ContentEntityObjectDao;
import com.atlassian.confluence.pages.DraftsTransitionHelper;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.confluence.plugin.descriptor.web.conditions.BaseConfluenceCondition;
import com.atlassian.confluence.plugins.index.api.Extractor2;
import com.atlassian.confluence.search.ConfluenceIndexer;
import com.atlassian.confluence.search.v2.SearchManager;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.xhtml.api.EditorFormatService;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsService;
import com.atlassian.plugin.web.model.AbstractWebPanel;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.sal.api.message.LocaleResolver;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.k15t.spark.confluence.ConfluenceSpaceAppAction;
import com.sun.jersey.api.core.DefaultResourceConfig;
import com.sun.jersey.api.core.ResourceConfig;
import com.sun.jersey.spi.container.servlet.ServletContainer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Path;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.jaxrs.JacksonJaxbJsonProvider;
import org.codehaus.jackson.map.ObjectMapper;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.nio.SelectChannelConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.MutablePropertyValues;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathBeanDefinitionScanner;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Does the host's part and no more: one bean per host component, the plug-in's scanned components, the content of a
 * content file, and the descriptor's REST resources, servlets, actions, web panels and web items.
 * <p>
 * Settings (system properties): <tt>confluence.port</tt> (8090), <tt>confluence.content</tt>
 * (stubs/sample-content.json), <tt>confluence.admins</tt> (admin; comma separated). Sign-in: the user name of an HTTP
 * Basic header, the password is not checked.
 */
public class ConfluenceHost {

    private static final String PLUGIN_PACKAGE = "com.k15t.confluence.congree";

    private final GenericApplicationContext context = new GenericApplicationContext();

    private final Element descriptor;

    private final int port;

    private final File contentFile;

    private final Set<String> admins;

    private final Map<String, Element> actions = new HashMap<>();

    private final List<AbstractWebPanel> webPanels = new ArrayList<>();

    private final Map<Element, BaseConfluenceCondition> webItems = new LinkedHashMap<>();

    private Server server;

    public ConfluenceHost(int port, File contentFile, Set<String> admins) throws Exception {
        this.port = port;
        this.contentFile = contentFile;
        this.admins = admins;
        try (InputStream in = getClass().getResourceAsStream("/atlassian-plugin.xml")) {
            descriptor = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        }
    }

    public static void main(String[] args) throws Exception {
        ConfluenceHost host = new ConfluenceHost(Integer.getInteger("confluence.port", 8090),
                new File(System.getProperty("confluence.content", "stubs/sample-content.json")),
                new HashSet<>(Arrays.asList(System.getProperty("confluence.admins", "admin").split(","))));
        host.start(context -> { });
        host.server.join();
    }

    /**
     * Starts the plug-in and serves it; the customizer sees the context before it is refreshed.
     */
    public void start(Consumer<GenericApplicationContext> customizer) throws Exception {
        registerHostComponents();
        new ClassPathBeanDefinitionScanner(context).scan(PLUGIN_PACKAGE);
        customizer.accept(context);
        context.refresh();

        ConfluenceIndexer indexer = context.getBean(ConfluenceIndexer.class);
        context.getBeansWithAnnotation(ExportAsService.class).values().stream()
                .filter(Extractor2.class::isInstance).forEach(extractor -> indexer.addExtractor((Extractor2) extractor));
        loadContent();
        context.getBean(PageManager.class).getPages().forEach(indexer::reIndex);

        ServletContextHandler handler = new ServletContextHandler();
        handler.addFilter(new FilterHolder(new SignInFilter()), "/*", EnumSet.of(DispatcherType.REQUEST));
        addRestModules(handler);
        addServletModules(handler);
        for (Element action : elements(descriptor, "action")) {
            String namespace = ((Element) action.getParentNode()).getAttribute("namespace");
            actions.put(namespace + "/" + action.getAttribute("name") + ".action", action);
        }
        handler.addServlet(new ServletHolder(new ActionServlet()), "*.action");
        for (Element webPanel : elements(descriptor, "web-panel")) {
            webPanels.add((AbstractWebPanel) createPluginObject(webPanel));
        }
        for (Element webItem : elements(descriptor, "web-item")) {
            Element condition = first(webItem, "condition");
            webItems.put(webItem, condition != null ? (BaseConfluenceCondition) createPluginObject(condition) : null);
        }
        handler.addServlet(new ServletHolder(new PageViewServlet()), "/pages/viewpage.action");

        server = new Server();
        SelectChannelConnector connector = new SelectChannelConnector();
        connector.setHost("localhost");
        connector.setPort(port);
        server.addConnector(connector);
        server.setHandler(handler);
        server.start();
    }

    public void stop() throws Exception {
        server.stop();
        context.close();
    }

    public GenericApplicationContext getContext() {
        return context;
    }

    private void registerHostComponents() {
        PageManager pageManager = new PageManager();
        ConfluenceIndexer indexer = new ConfluenceIndexer();
        context.registerBean(PageManager.class, () -> pageManager);
        context.registerBean(ConfluenceIndexer.class, () -> indexer);
        context.registerBean(ContentEntityManager.class, () -> new ContentEntityManager(pageManager));
        context.registerBean(SearchManager.class, () -> new SearchManager(indexer));
        context.registerBean(PermissionManager.class, () -> new PermissionManager(admins));
        context.registerBean(ApplicationProperties.class, () -> new ApplicationProperties("http://localhost:" + port));
        context.registerBean("xmlFragmentOutputFactory", XmlOutputFactory.class, XmlOutputFactory::new);
        for (Class<?> component : Arrays.asList(PluginAccessor.class, I18nResolver.class, EditorFormatService.class,
                EventPublisher.class, TemplateRenderer.class, TransactionTemplate.class, ContentEntityObjectDao.class,
                ContentPropertyManager.class, DraftsTransitionHelper.class, BandanaManager.class,
                XmlEventReaderFactory.class, CacheManager.class, SettingsManager.class, SynchronizationManager.class,
                UserAccessor.class, SpacePropertyService.class, LoginUriProvider.class, UserManager.class,
                LocaleResolver.class)) {
            context.registerBean(component);
        }
        // Only the first i18n resource is loaded; Confluence reads every i18n resource a plug-in
        // declares.
        Element i18n = elements(descriptor, "resource").stream()
                .filter(resource -> "i18n".equals(resource.getAttribute("type"))).findFirst().orElse(null);
        if (i18n != null) {
            ConfluenceActionSupport.useBundle(i18n.getAttribute("location"));
        }
    }

    /**
     * Reads the content file: spaces with their properties and Bandana values, and pages with title, body,
     * modification date and extra index fields.
     */
    private void loadContent() throws IOException {
        JsonNode content = new ObjectMapper().readTree(contentFile);
        SpacePropertyService spaceProperties = context.getBean(SpacePropertyService.class);
        BandanaManager bandanaManager = context.getBean(BandanaManager.class);
        for (JsonNode space : content.path("spaces")) {
            String key = space.get("key").getTextValue();
            space.path("properties").getFields().forEachRemaining(
                    property -> spaceProperties.setProperty(key, property.getKey(), property.getValue().getTextValue()));
            space.path("bandana").getFields().forEachRemaining(value -> bandanaManager.setValue(
                    new ConfluenceBandanaContext(key), value.getKey(), value.getValue().getTextValue()));
        }
        for (JsonNode page : content.path("pages")) {
            Map<String, String> fields = new HashMap<>();
            page.path("fields").getFields().forEachRemaining(field -> fields.put(field.getKey(), field.getValue().getTextValue()));
            context.getBean(PageManager.class).addPage(new Page(page.get("id").getLongValue(), page.get("space").getTextValue(),
                    page.get("title").getTextValue(), page.path("body").getTextValue(),
                    Date.from(Instant.parse(page.get("modified").getTextValue())), fields));
        }
    }

    private void addRestModules(ServletContextHandler handler) throws ClassNotFoundException {
        ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
        scanner.addIncludeFilter(new AnnotationTypeFilter(Path.class));
        for (Element rest : elements(descriptor, "rest")) {
            DefaultResourceConfig config = new DefaultResourceConfig();
            config.getFeatures().put(ResourceConfig.FEATURE_DISABLE_WADL, true);
            config.getSingletons().add(new JacksonJaxbJsonProvider());
            for (Element restPackage : elements(rest, "package")) {
                for (BeanDefinition resource : scanner.findCandidateComponents(restPackage.getTextContent().trim())) {
                    config.getSingletons().add(context.getBeanFactory().createBean(Class.forName(resource.getBeanClassName())));
                }
            }
            // Only the declared version is mapped; Confluence's REST plug-in also answers under
            // latest.
            handler.addServlet(new ServletHolder(new ServletContainer(config)),
                    "/rest" + rest.getAttribute("path") + "/" + rest.getAttribute("version") + "/*");
        }
    }

    private void addServletModules(ServletContextHandler handler) throws ClassNotFoundException {
        for (Element servlet : elements(descriptor, "servlet")) {
            ServletHolder holder = new ServletHolder((HttpServlet) createPluginObject(servlet));
            for (Element param : elements(servlet, "init-param")) {
                holder.setInitParameter(first(param, "param-name").getTextContent().trim(),
                        first(param, "param-value").getTextContent().trim());
            }
            // Only the first url-pattern is mapped; Confluence maps each url-pattern of a servlet
            // module.
            handler.addServlet(holder, "/plugins/servlet" + first(servlet, "url-pattern").getTextContent().trim());
        }
    }

    private Object createPluginObject(Element module) throws ClassNotFoundException {
        return context.getBeanFactory().createBean(Class.forName(module.getAttribute("class")));
    }

    private static List<Element> elements(Element parent, String name) {
        NodeList nodes = parent.getElementsByTagName(name);
        List<Element> result = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            result.add((Element) nodes.item(i));
        }
        return result;
    }

    private static Element first(Element parent, String name) {
        return elements(parent, name).stream().findFirst().orElse(null);
    }

    private static void writeHtml(HttpServletResponse response, String head, String body) throws IOException {
        response.setContentType("text/html;charset=UTF-8");
        response.getWriter().write("<html><head>\n" + head + "</head><body>\n" + body + "</body></html>\n");
    }

    /**
     * Sets the user of an HTTP Basic header for the request.
     */
    private static class SignInFilter implements Filter {

        @Override
        public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
            HttpServletRequest request = (HttpServletRequest) req;
            String header = StringUtils.defaultString(request.getHeader("Authorization"));
            // There is no session, so every request must carry the header; Confluence remembers a
            // sign-in in the session.
            ConfluenceUser user = header.startsWith("Basic ") ? new ConfluenceUser(StringUtils.substringBefore(
                    new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8), ":")) : null;
            AuthenticatedUserThreadLocal.set(user);
            try {
                chain.doFilter(user == null ? request : new HttpServletRequestWrapper(request) {
                    @Override
                    public String getRemoteUser() {
                        return user.getName();
                    }
                }, res);
            } finally {
                AuthenticatedUserThreadLocal.set(null);
            }
        }

        @Override
        public void init(FilterConfig filterConfig) {
        }

        @Override
        public void destroy() {
        }
    }

    /**
     * Runs the descriptor's actions at <tt>/namespace/name.action</tt>, the request's parameters set as XWork does,
     * and answers with the action's title and result.
     */
    private class ActionServlet extends HttpServlet {

        /**
         * Actions answer GET only, and a POST gets HttpServlet's default 405; Confluence runs
         * actions on POST as well.
         */
        @Override
        protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
            Element module = actions.get(request.getServletPath());
            if (module == null) {
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
                return;
            }
            try {
                Object action = createPluginObject(module);
                MutablePropertyValues values = new MutablePropertyValues();
                // A repeated parameter sets only its first value; XWork can also fill an array
                // property with all of them.
                request.getParameterMap().forEach((name, value) -> values.add(name, value[0]));
                new BeanWrapperImpl(action).setPropertyValues(values, true, true);
                String method = StringUtils.defaultIfEmpty(module.getAttribute("method"), "execute");
                // No interceptors run, and the result string is written as is; Confluence would
                // render the view the descriptor maps to that result.
                Object result = action.getClass().getMethod(method).invoke(action);
                String title = action instanceof ConfluenceSpaceAppAction
                        ? ((ConfluenceSpaceAppAction) action).getTitleAsHtml() : module.getAttribute("name");
                writeHtml(response, "<title>" + title + "</title>\n", "<div id=\"action-result\">" + result + "</div>\n");
            } catch (ReflectiveOperationException e) {
                throw new IOException(e);
            }
        }
    }

    /**
     * Shows a page: the web panels' HTML in the head, the page and the web items whose condition holds in the body.
     */
    private class PageViewServlet extends HttpServlet {

        @Override
        protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
            Page page = context.getBean(PageManager.class).getPage(Long.parseLong(request.getParameter("pageId")));
            if (page == null) {
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
                return;
            }
            Map<String, Object> webContext = new HashMap<>();
            // Panels and conditions see only these two entries; Confluence's context also holds
            // the page and more.
            webContext.put("spacekey", page.getSpaceKey());
            webContext.put("webInterfaceContext", new WebInterfaceContext(new Space(page.getSpaceKey())));
            StringBuilder head = new StringBuilder();
            // Every panel lands in the head whatever its location; Confluence places each panel at
            // the location it declares.
            webPanels.forEach(webPanel -> head.append(webPanel.getHtml(webContext)));
            StringBuilder body = new StringBuilder("<h1>" + StringEscapeUtils.escapeHtml4(page.getTitle()) + "</h1>\n");
            // The stored body is inserted without rendering; Confluence turns storage format into
            // view HTML first.
            body.append("<div id=\"main-content\">").append(page.getBodyAsString()).append("</div>\n");
            // Every web item shows on every page, in descriptor order, whatever its section or
            // weight; Confluence shows items in their section, ordered by weight.
            webItems.forEach((webItem, condition) -> {
                if (condition == null || condition.shouldDisplay(webContext)) {
                    // Only $space.key is substituted, so other variables stay as text; Confluence
                    // renders the whole link as a Velocity template.
                    body.append("<a id=\"").append(webItem.getAttribute("key")).append("\" href=\"")
                            .append(first(webItem, "link").getTextContent().trim().replace("$space.key", page.getSpaceKey()))
                            .append("\">").append(context.getBean(I18nResolver.class).getText(
                                    first(webItem, "label").getAttribute("key"))).append("</a>\n");
                }
            });
            writeHtml(response, head.toString(), body.toString());
        }
    }
}
