// Host stand-in (Confluence cannot be had here): does the host's part for the plug-in and no more.
// It reads the plug-in descriptor, fills the OSGi service registry with the host services, starts
// ActiveObjects on H2 and runs the upgrade tasks, creates the plug-in's Spring context from
// ConfluenceJavaConfig and serves on Jetty: the REST module on Jersey 2 behind the plug-in's servlet
// filter, a page view that runs the macros stored on a page, a page trash, the admin actions, the
// download resources and an app-migration call. Unless the setting jira.url names a Jira, it starts
// the Jira stand-in first.
//
// Settings (system properties): host.port (default 1990), jira.port (default 2990), jira.url,
// host.data (a users/groups/pages file instead of host-data.json), ao.url (a JDBC URL for H2),
// plugin.setting.<key> (a global plug-in setting the host starts with, as a host keeps them between runs).
package standin.host;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.inject.Inject;
import javax.inject.Singleton;
import javax.ws.rs.Path;
import javax.ws.rs.ext.ContextResolver;
import javax.ws.rs.ext.Provider;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.glassfish.hk2.api.Injectee;
import org.glassfish.hk2.api.JustInTimeInjectionResolver;
import org.glassfish.hk2.api.ServiceLocator;
import org.glassfish.hk2.utilities.ServiceLocatorUtilities;
import org.glassfish.hk2.utilities.binding.AbstractBinder;
import org.glassfish.hk2.utilities.reflection.ReflectionHelper;
import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.server.ServerProperties;
import org.glassfish.jersey.servlet.ServletContainer;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AnnotationTypeFilter;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.applinks.api.ApplicationLinkService;
import com.atlassian.applinks.spi.manifest.ManifestRetriever;
import com.atlassian.cache.CacheFactory;
import com.atlassian.confluence.api.service.content.ContentMacroService;
import com.atlassian.confluence.core.ContentEntityManager;
import com.atlassian.confluence.event.events.content.page.PageTrashedEvent;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.util.velocity.VelocityUtils;
import com.atlassian.confluence.web.context.StaticHttpContext;
import com.atlassian.crowd.embedded.api.CrowdService;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.migration.app.tracker.AppCloudMigrationGateway;
import com.atlassian.migration.app.tracker.CloudMigrationAccessor;
import com.atlassian.migration.app.tracker.CloudMigrationListenerV1;
import com.atlassian.migration.app.tracker.MigrationDetailsV1;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.PluginInformation;
import com.atlassian.plugins.osgi.javaconfig.OsgiServices;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.UrlMode;
import com.atlassian.sal.api.license.LicenseHandler;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.user.GroupManager;
import com.atlassian.xwork.PermittedMethods;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.obvoto.atlassian.confluence.config.ConfluenceJavaConfig;
import com.obvoto.microapp.platform.common.filter.MicroAppPlatformServletFilter;

import standin.host.ao.H2ActiveObjects;
import standin.host.applinks.StandInApplicationLinkService;
import standin.host.applinks.StandInManifestRetriever;
import standin.jira.JiraStandIn;

public final class HostMain {

    /** The build number the host reports: a Confluence from 8.8 on. */
    private static final String BUILD_NUMBER = "20452";

    private final PluginDescriptor descriptor = PluginDescriptor.read();
    private final HostData data;
    private final HostUsers users;
    private final HostPages pages;
    private final EventPublisher events = new EventPublisher();
    /** The app data handed to the migration gateway: transfer id to label to content. */
    private final Map<String, Map<String, String>> appData = new ConcurrentHashMap<>();
    private final CloudMigrationAccessor migration;
    private final Map<String, Macro> macros = new LinkedHashMap<>();
    private final Server server = new Server();
    private final JiraStandIn jira;
    private final String baseUrl;
    private final String jiraUrl;
    private AnnotationConfigApplicationContext spring;

    private HostMain(int port, int jiraPort, String jiraUrl) throws Exception {
        data = HostData.load(System.getProperty("host.data"));
        users = new HostUsers(data);
        pages = new HostPages(data, users);
        migration = new CloudMigrationAccessor(new AppCloudMigrationGateway() {
            public OutputStream createAppData(String transferId, String label) {
                return new ByteArrayOutputStream() {
                    @Override
                    public void close() {
                        appData.computeIfAbsent(transferId, t -> new ConcurrentHashMap<>())
                                .put(label, toString(StandardCharsets.UTF_8));
                    }
                };
            }
        });
        jira = jiraUrl == null ? JiraStandIn.start(jiraPort) : null;
        this.jiraUrl = jiraUrl == null ? jira.getBaseUrl() : jiraUrl;
        URI jiraUri = URI.create(this.jiraUrl);
        ServerConnector connector = new ServerConnector(server);
        connector.setPort(port);
        connector.open();
        server.addConnector(connector);
        baseUrl = "http://localhost:" + connector.getLocalPort();

        registerHostServices(jiraUri);
        spring = new AnnotationConfigApplicationContext(ConfluenceJavaConfig.class);
        AutowireCapableBeanFactory beans = spring.getAutowireCapableBeanFactory();
        List<ActiveObjectsUpgradeTask> tasks = new ArrayList<>();
        for (String task : descriptor.upgradeTasks) {
            tasks.add((ActiveObjectsUpgradeTask) beans.createBean(Class.forName(task)));
        }
        ((H2ActiveObjects) OsgiServices.importOsgiService(ActiveObjects.class)).runUpgradeTasks(tasks);
        for (Map.Entry<String, String> macro : descriptor.macros.entrySet()) {
            macros.put(macro.getKey(), (Macro) beans.createBean(Class.forName(macro.getValue())));
        }
        server.setHandler(createContext());
        server.start();
    }

    public static HostMain start(int port, int jiraPort, String jiraUrl) throws Exception {
        return new HostMain(port, jiraPort, jiraUrl);
    }

    public static void main(String[] args) throws Exception {
        HostMain host;
        try {
            host = start(Integer.getInteger("host.port", 1990), Integer.getInteger("jira.port", 2990),
                    System.getProperty("jira.url"));
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
            return;
        }
        Runtime.getRuntime().addShutdownHook(new Thread(host::stop));
        System.out.println("Confluence stand-in: " + host.baseUrl + " (plug-in " + host.descriptor.key + ")");
        System.out.println("Jira: " + host.getJiraUrl());
        System.out.println("REST module: " + host.baseUrl + host.descriptor.restPath);
        for (HostData.PageData page : host.data.pages) {
            System.out.println("Page \"" + page.title + "\": " + host.baseUrl + "/pages/viewpage.action?pageId=" + page.id);
        }
        for (HostData.UserData user : host.data.users) {
            System.out.println("User " + user.name + " / " + user.password + " (groups " + user.groups + ")");
        }
        host.server.join();
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getJiraUrl() {
        return jiraUrl;
    }

    public <T> T getBean(Class<T> type) {
        return spring.getBean(type);
    }

    public void stop() {
        try {
            server.stop();
        } catch (Exception e) {
            // stopping anyway
        }
        spring.close();
        if (jira != null) {
            jira.stop();
        }
    }

    private void registerHostServices(URI jiraUri) throws Exception {
        List<Class<?>> entities = new ArrayList<>();
        for (String entity : descriptor.aoEntities) {
            entities.add(Class.forName(entity));
        }
        String aoUrl = System.getProperty("ao.url", "jdbc:h2:mem:ao-" + UUID.randomUUID() + ";DB_CLOSE_DELAY=-1");
        OsgiServices.register(ActiveObjects.class, new H2ActiveObjects(aoUrl, entities));
        OsgiServices.register(ApplicationProperties.class, new ApplicationProperties() {
            public String getPlatformId() {
                return "conf";
            }

            // The mode is ignored and the result is always the empty context path, whereas SAL's
            // ApplicationProperties in Confluence gives the full base URL for an absolute or
            // canonical mode.
            public String getBaseUrl(UrlMode urlMode) {
                // RELATIVE (the only mode there is): the context path, "" here.
                return "";
            }

            public String getBuildNumber() {
                return BUILD_NUMBER;
            }
        });
        OsgiServices.register(CacheFactory.class, new CacheFactory());
        OsgiServices.register(EventPublisher.class, events);
        OsgiServices.register(LicenseHandler.class, () -> data.serverId);
        OsgiServices.register(PluginLicenseManager.class, new PluginLicenseManager(descriptor.key));
        PluginSettingsFactory pluginSettings = new PluginSettingsFactory();
        System.getProperties().stringPropertyNames().stream().filter(name -> name.startsWith("plugin.setting."))
                .forEach(name -> pluginSettings.createGlobalSettings().put(name.substring("plugin.setting.".length()),
                        System.getProperty(name)));
        OsgiServices.register(PluginSettingsFactory.class, pluginSettings);
        OsgiServices.register(TemplateRenderer.class, new TemplateRenderer());
        PluginInformation information = new PluginInformation(descriptor.version, descriptor.parameters);
        OsgiServices.register(PluginAccessor.class, key -> descriptor.key.equals(key) ? () -> information : null);
        OsgiServices.register(com.atlassian.sal.api.user.UserManager.class, users);
        OsgiServices.register(com.atlassian.user.UserManager.class, users::getUser);
        OsgiServices.register(GroupManager.class, users);
        OsgiServices.register(CrowdService.class, users);
        OsgiServices.register(ContentEntityManager.class, pages);
        OsgiServices.register(ContentMacroService.class, pages);
        OsgiServices.register(PermissionManager.class, pages);
        OsgiServices.register(ApplicationLinkService.class, new StandInApplicationLinkService(jiraUri, jiraUri));
        OsgiServices.register(ManifestRetriever.class, new StandInManifestRetriever());
        OsgiServices.register(CloudMigrationAccessor.class, migration);
    }

    private ServletContextHandler createContext() throws Exception {
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath("");
        context.addFilter(new FilterHolder(new BasicAuthFilter()), "/*", EnumSet.allOf(DispatcherType.class));
        MicroAppPlatformServletFilter filter = (MicroAppPlatformServletFilter) spring.getBean(Class.forName(descriptor.servletFilterClass));
        for (String path : filter.getPath()) {
            context.addFilter(new FilterHolder(new ExcludingFilter(filter)), path.startsWith("/") ? path : "/" + path,
                    filter.getDispatches());
        }
        context.addServlet(new ServletHolder(new ServletContainer(createRestModule())), descriptor.restPath + "/*");
        context.addServlet(new ServletHolder(new HostServlet()), "/");
        return context;
    }

    /** The REST module: the resources and providers of its packages, each the Spring bean of its class where one exists. */
    private ResourceConfig createRestModule() throws ClassNotFoundException {
        ResourceConfig config = new ResourceConfig();
        ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
        scanner.addIncludeFilter(new AnnotationTypeFilter(Path.class));
        scanner.addIncludeFilter(new AnnotationTypeFilter(Provider.class));
        for (String restPackage : descriptor.restPackages) {
            for (BeanDefinition candidate : scanner.findCandidateComponents(restPackage)) {
                Class<?> type = Class.forName(candidate.getBeanClassName());
                String[] names = spring.getBeanNamesForType(type);
                if (names.length > 0) {
                    config.register(spring.getBean(names[0]));
                } else {
                    config.register(type);
                }
            }
        }
        ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        config.register(new ContextResolver<ObjectMapper>() {
            public ObjectMapper getContext(Class<?> type) {
                return mapper;
            }
        });
        SpringBeans.spring = spring;
        config.register(new AbstractBinder() {
            protected void configure() {
                bind(SpringBeans.class).to(JustInTimeInjectionResolver.class).in(Singleton.class);
            }
        });
        config.register(JacksonFeature.class);
        config.property(ServerProperties.WADL_FEATURE_DISABLE, true);
        return config;
    }

    /** Lets Jersey inject the plug-in's resources' fields with the Spring beans, as the host's REST module does. */
    public static final class SpringBeans implements JustInTimeInjectionResolver {
        private static ApplicationContext spring;

        @Inject
        private ServiceLocator locator;

        public boolean justInTimeResolution(Injectee injectee) {
            Class<?> type = ReflectionHelper.getRawClass(injectee.getRequiredType());
            if (type == null || spring.getBeanNamesForType(type).length != 1) {
                return false;
            }
            ServiceLocatorUtilities.addOneConstant(locator, spring.getBean(type), null, injectee.getRequiredType());
            return true;
        }
    }

    /**
     * HTTP Basic names the user and logs them in: the session cookie then names them on later requests, as
     * a browser's calls carry it. The request and the user are what the host's thread-locals hold.
     */
    private final class BasicAuthFilter implements Filter {
        private static final String SESSION_USER = "host.user";

        public void init(FilterConfig filterConfig) {
        }

        public void destroy() {
        }

        public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain)
                throws IOException, ServletException {
            HttpServletRequest request = (HttpServletRequest) servletRequest;
            HttpServletResponse response = (HttpServletResponse) servletResponse;
            String authorization = request.getHeader("Authorization");
            HttpSession session = request.getSession(false);
            HostUsers.HostUser user = session == null ? null : (HostUsers.HostUser) session.getAttribute(SESSION_USER);
            if (authorization != null && authorization.startsWith("Basic ")) {
                String[] credentials = new String(Base64.getDecoder().decode(authorization.substring(6)),
                        StandardCharsets.UTF_8).split(":", 2);
                user = users.authenticate(credentials[0], credentials.length > 1 ? credentials[1] : "");
                if (user == null) {
                    response.setHeader("WWW-Authenticate", "Basic realm=\"Confluence\"");
                    response.sendError(401);
                    return;
                }
                request.getSession().setAttribute(SESSION_USER, user);
            }
            StaticHttpContext.setActiveRequest(request);
            try (AutoCloseable asUser = AuthenticatedUserThreadLocal.asUser(user)) {
                chain.doFilter(request, response);
            } catch (IOException | ServletException | RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new ServletException(e);
            } finally {
                StaticHttpContext.setActiveRequest(null);
            }
        }
    }

    /** Runs the plug-in's servlet filter on every path but the ones it excludes. */
    private static final class ExcludingFilter implements Filter {
        private final MicroAppPlatformServletFilter filter;

        ExcludingFilter(MicroAppPlatformServletFilter filter) {
            this.filter = filter;
        }

        public void init(FilterConfig filterConfig) {
        }

        public void destroy() {
        }

        public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
                throws IOException, ServletException {
            String uri = ((HttpServletRequest) request).getRequestURI();
            String[] excludes = filter.getExcludes();
            if (excludes != null && Arrays.stream(excludes).anyMatch(uri::startsWith)) {
                chain.doFilter(request, response);
            } else {
                filter.doFilter(request, response, chain);
            }
        }
    }

    /** The host's own pages: page view and trash, admin actions, download resources, app migration. */
    private final class HostServlet extends HttpServlet {
        @Override
        protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
            String path = request.getRequestURI();
            try {
                if (path.equals("/pages/viewpage.action")) {
                    viewPage(request, response);
                } else if (path.equals("/pages/trashpage.action") && "POST".equals(request.getMethod())) {
                    trashPage(request, response);
                } else if (path.startsWith(descriptor.actionNamespace + "/") && path.endsWith(".action")) {
                    runAction(path.substring(descriptor.actionNamespace.length() + 1, path.length() - ".action".length()),
                            request, response);
                } else if (path.startsWith("/download/resources/" + descriptor.key + "/")) {
                    download(path.substring(("/download/resources/" + descriptor.key + "/").length()), response);
                } else if (path.equals("/admin/migration/start") && "POST".equals(request.getMethod())) {
                    startMigration(request, response);
                } else {
                    response.sendError(404);
                }
            } catch (IOException | RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new IOException(e);
            }
        }

        private HostData.PageData page(HttpServletRequest request, HttpServletResponse response, Permission permission)
                throws IOException {
            HostData.PageData page = data.page(Long.parseLong(request.getParameter("pageId")));
            if (page == null) {
                response.sendError(404);
            } else if (!pages.hasPermission(AuthenticatedUserThreadLocal.get(), permission, new Page(page.id, page.version))) {
                response.sendError(AuthenticatedUserThreadLocal.isAnonymousUser() ? 401 : 403);
                return null;
            }
            return page;
        }

        private void viewPage(HttpServletRequest request, HttpServletResponse response) throws Exception {
            HostData.PageData page = page(request, response, Permission.VIEW);
            if (page != null) {
                String version = request.getParameter("pageVersion");
                int pageVersion = version == null ? page.version : Integer.parseInt(version);
                if (pageVersion < 1 || pageVersion > page.version) {
                    response.sendError(404);
                    return;
                }
                String outputType = request.getParameter("outputType");
                String html = pages.renderPage(page, pageVersion, outputType == null ? "display" : outputType, macros);
                write(response, "text/html", html);
            }
        }

        private void trashPage(HttpServletRequest request, HttpServletResponse response) throws IOException {
            HostData.PageData page = page(request, response, Permission.EDIT);
            if (page != null) {
                // Only the event is published here: the page stays in the data and can still be
                // viewed, whereas trashing a page in Confluence also moves it into the space's
                // trash.
                events.publish(new PageTrashedEvent(new Page(page.id, page.version)));
                response.setStatus(204);
            }
        }

        private void runAction(String name, HttpServletRequest request, HttpServletResponse response) throws Exception {
            PluginDescriptor.Action action = descriptor.actions.get(name);
            if (action == null) {
                response.sendError(404);
                return;
            }
            if (!users.isAdministrator(AuthenticatedUserThreadLocal.get())) {
                // the host's administration pages are for its administrators only
                response.sendError(AuthenticatedUserThreadLocal.isAnonymousUser() ? 401 : 403);
                return;
            }
            // The action is built by autowiring alone, so request parameters are never set on it,
            // unlike Confluence's XWork dispatch, which passes them to the action's setters before
            // execute runs.
            Object instance = spring.getAutowireCapableBeanFactory()
                    .autowire(Class.forName(action.className), AutowireCapableBeanFactory.AUTOWIRE_BY_TYPE, false);
            Method execute = instance.getClass().getMethod("execute");
            PermittedMethods permitted = execute.getAnnotation(PermittedMethods.class);
            if (permitted != null && Arrays.stream(permitted.value()).noneMatch(m -> m.name().equals(request.getMethod()))) {
                response.sendError(405);
                return;
            }
            String result = (String) execute.invoke(instance);
            // Any result but success gives a 500 here, whereas Confluence looks the result name,
            // such as input or error, up among the results the action declares and renders that
            // view.
            if (!"success".equals(result)) {
                response.sendError(500, "Action result " + result);
                return;
            }
            Map<String, Object> context = new HashMap<>();
            context.put("action", instance);
            write(response, "text/html", VelocityUtils.getRenderedTemplate(action.resultTemplate, context));
        }

        private void download(String resource, HttpServletResponse response) throws IOException {
            int slash = resource.indexOf('/');
            String location = slash < 0 ? null : descriptor.downloads.get(resource.substring(0, slash));
            InputStream in = location == null || resource.contains("..") ? null
                    : HostMain.class.getResourceAsStream("/" + location + resource.substring(slash));
            if (in == null) {
                response.sendError(404);
                return;
            }
            try (InputStream stream = in) {
                response.setContentType(getServletContext().getMimeType(resource));
                stream.transferTo(response.getOutputStream());
            }
        }

        private void startMigration(HttpServletRequest request, HttpServletResponse response) throws IOException {
            if (!users.isAdministrator(AuthenticatedUserThreadLocal.get())) {
                response.sendError(403);
                return;
            }
            String transferId = UUID.randomUUID().toString();
            for (CloudMigrationListenerV1 listener : migration.getListeners()) {
                listener.onStartAppMigration(transferId, new MigrationDetailsV1());
            }
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("transferId", transferId);
            result.put("appData", appData.getOrDefault(transferId, Map.of()));
            write(response, "application/json", new ObjectMapper().writeValueAsString(result));
        }

        private void write(HttpServletResponse response, String contentType, String body) throws IOException {
            response.setContentType(contentType + ";charset=UTF-8");
            response.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
    }
}
