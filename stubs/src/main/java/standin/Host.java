// Jira's stand-in (Jira is not served, so this plays the host): reads the plugin's atlassian-plugin.xml,
// makes the host's components, creates the plugin's classes through their constructors, and serves the
// rest module, the webwork1 actions and an issue page.
// Start: java standin.Host <port> <home folder> <issues file>
package standin;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.screen.FieldScreen;
import com.atlassian.jira.issue.fields.screen.FieldScreenManager;
import com.atlassian.jira.issue.views.util.IssueViewUtil;
import com.atlassian.jira.jql.parser.JqlQueryParser;
import com.atlassian.jira.plugin.issuetabpanel.AbstractIssueTabPanel;
import com.atlassian.jira.plugin.issuetabpanel.IssueAction;
import com.atlassian.jira.plugin.issuetabpanel.IssueTabPanelModuleDescriptor;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.web.action.JiraWebActionSupport;
import com.atlassian.sal.api.lifecycle.LifecycleAware;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Named;
import javax.xml.parsers.DocumentBuilderFactory;

import net.java.ao.DBParam;
import net.java.ao.EntityManager;
import net.java.ao.RawEntity;
import net.java.ao.atlassian.AtlassianFieldNameConverter;
import net.java.ao.builder.EntityManagerBuilder;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;
import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.jdkhttp.JdkHttpHandlerContainer;
import org.glassfish.jersey.server.ContainerFactory;
import org.glassfish.jersey.server.ResourceConfig;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Host {
    private static final VelocityEngine VELOCITY = new VelocityEngine();

    static {
        VELOCITY.setProperty("resource.loaders", "class");
        VELOCITY.setProperty("resource.loader.class.class", ClasspathResourceLoader.class.getName());
        VELOCITY.init();
    }

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]), Paths.get(args[1]), Paths.get(args[2]));
    }

    public static HttpServer start(int port, Path home, Path issuesFile) throws Exception {
        Files.createDirectories(home);
        Store store = new Store(home.resolve("jira.properties"));
        List<Issue> issues;
        try (Reader in = Files.newBufferedReader(issuesFile)) {
            issues = Arrays.asList(new Gson().fromJson(in, Issue[].class));
        }
        Document plugin = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(Host.class.getResourceAsStream("/atlassian-plugin.xml"));

        Map<Class<?>, Object> components = ComponentAccessor.getComponents();
        components.clear();
        CustomFieldManager customFieldManager = new CustomFieldManager(store);
        ApplicationUser user = new ApplicationUser("Administrator");
        components.put(PluginSettingsFactory.class, new PluginSettingsFactory(store));
        components.put(CustomFieldManager.class, customFieldManager);
        components.put(FieldScreenManager.class, new FieldScreenManager(store));
        JiraAuthenticationContext authenticationContext = new JiraAuthenticationContext(user);
        components.put(JiraAuthenticationContext.class, authenticationContext);
        // the host's user administers Jira, any other user does not
        components.put(GlobalPermissionManager.class, (GlobalPermissionManager) (permission, asUser) ->
                asUser != null && asUser.getDisplayName().equals(user.getDisplayName()));
        components.put(SearchService.class, new SearchService(issues, customFieldManager));
        components.put(ActiveObjects.class, activeObjects(home, elements(plugin, "ao")));
        components.put(UserManager.class, new UserManager() { });
        components.put(GroupManager.class, new GroupManager() { });
        components.put(PermissionManager.class, new PermissionManager() { });
        components.put(IssueViewUtil.class, new IssueViewUtil() { });
        components.put(JqlQueryParser.class, new JqlQueryParser() { });

        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        for (Element rest : elements(plugin, "rest")) {
            ResourceConfig config = new ResourceConfig().register(JacksonFeature.class);
            for (Element pkg : elements(rest, "package")) {
                for (Class<?> type : new ResourceConfig().packages(false, pkg.getTextContent().trim()).getClasses()) {
                    config.register(create(type));
                }
            }
            JdkHttpHandlerContainer container = ContainerFactory.createContainer(JdkHttpHandlerContainer.class, config);
            server.createContext("/rest" + rest.getAttribute("path") + "/" + rest.getAttribute("version") + "/", exchange -> {
                authenticationContext.setLoggedInUser(signedIn(exchange, user));
                container.handle(exchange);
            });
        }

        List<AbstractIssueTabPanel> panels = new ArrayList<>();
        for (Element module : elements(plugin, "issue-tabpanel")) {
            AbstractIssueTabPanel panel = (AbstractIssueTabPanel) create(Class.forName(module.getAttribute("class")));
            panel.init(new IssueTabPanelModuleDescriptor(templates(module, "resource", "location")));
            panels.add(panel);
        }
        server.createContext("/browse/", exchange -> {
            String key = exchange.getRequestURI().getPath().substring("/browse/".length());
            Issue issue = issues.stream().filter(i -> i.getKey().equals(key)).findFirst().orElse(null);
            if (issue == null) {
                send(exchange, 404, "text/plain", "no issue " + key);
                return;
            }
            StringBuilder page = new StringBuilder("<html><body><h1>").append(escape(issue.getKey() + " " + issue.getSummary()))
                    .append("</h1><p>").append(escape(issue.getStatus().getName())).append("</p><p>")
                    .append(escape(issue.getDescription())).append("</p><table>");
            FieldScreen screen = ComponentAccessor.getComponent(FieldScreenManager.class).getFieldScreen(FieldScreen.DEFAULT_SCREEN_ID);
            for (String id : screen.getTab(0).getFieldIds()) {
                CustomField field = customFieldManager.getCustomFieldObject(id);
                page.append("<tr><th>").append(escape(field.getUntranslatedName())).append("</th><td>")
                        .append(escape(issue.getCustomFieldValue(field))).append("</td></tr>");
            }
            page.append("</table>");
            for (AbstractIssueTabPanel panel : panels) {
                // The panels get the host's user whatever the request sends, unlike Jira, which
                // hands them the user who is viewing the issue.
                if (panel.showPanel(issue, user)) {
                    page.append("<div class=\"issue-tab\">");
                    for (IssueAction action : panel.getActions(issue, user)) {
                        page.append(action.getHtml());
                    }
                    page.append("</div>");
                }
            }
            send(exchange, 200, "text/html", page.append("</body></html>").toString());
        });

        Map<String, Element> actions = new HashMap<>();
        for (Element action : elements(plugin, "action")) {
            actions.put("/secure/" + action.getAttribute("alias") + ".jspa", action);
        }
        server.createContext("/secure/", exchange -> {
            Element action = actions.get(exchange.getRequestURI().getPath());
            if (action == null) {
                send(exchange, 404, "text/plain", "no action");
                return;
            }
            try {
                JiraWebActionSupport made = (JiraWebActionSupport) create(Class.forName(action.getAttribute("name")));
                String view = templates(action, "view", null).get(made.execute());
                // The view renders on an empty parameter map, so nothing from the action reaches
                // the template, unlike Jira, whose webwork views can read the action.
                send(exchange, 200, "text/html", render(view, new HashMap<>()));
            } catch (Exception e) {
                send(exchange, 500, "text/plain", String.valueOf(e));
            }
        });

        server.start();
        for (Object component : new ArrayList<>(components.values())) {
            if (component instanceof LifecycleAware) {
                ((LifecycleAware) component).onStart();
            }
        }
        return server;
    }

    // Sign-in's stand-in: the user that a request names with Basic authentication (the password is not
    // checked), else the host's user.
    private static ApplicationUser signedIn(HttpExchange exchange, ApplicationUser user) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return user;
        }
        String credentials = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8);
        return new ApplicationUser(credentials.split(":", 2)[0]);
    }

    // Makes a plugin class through its constructor, each argument a host component or, for a class the
    // plugin marks @Named, one shared instance made the same way.
    static Object create(Class<?> type) throws Exception {
        Map<Class<?>, Object> components = ComponentAccessor.getComponents();
        Object made = components.get(type);
        if (made == null) {
            Constructor<?> constructor = type.getConstructors()[0];
            Object[] args = new Object[constructor.getParameterCount()];
            for (int i = 0; i < args.length; i++) {
                args[i] = create(constructor.getParameterTypes()[i]);
            }
            made = constructor.newInstance(args);
            if (type.isAnnotationPresent(Named.class)) {
                components.put(type, made);
            }
        }
        return made;
    }

    // ActiveObjects over HSQLDB in the home folder, its tables migrated to the ao modules' entities.
    @SuppressWarnings("unchecked")
    private static ActiveObjects activeObjects(Path home, List<Element> modules) throws Exception {
        EntityManager manager = EntityManagerBuilder
                .url("jdbc:hsqldb:file:" + home.toAbsolutePath().resolve("ao") + ";hsqldb.write_delay=false")
                .username("SA").password("").none().fieldNameConverter(new AtlassianFieldNameConverter()).build();
        List<Class<? extends RawEntity<?>>> entities = new ArrayList<>();
        for (Element module : modules) {
            for (Element entity : elements(module, "entity")) {
                entities.add((Class<? extends RawEntity<?>>) Class.forName(entity.getTextContent().trim()));
            }
        }
        manager.migrate(entities.toArray(new Class[0]));
        return new ActiveObjects() {
            @Override
            public <T extends RawEntity<K>, K> T[] find(Class<T> type) {
                try {
                    return manager.find(type);
                } catch (SQLException e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public <T extends RawEntity<K>, K> T create(Class<T> type, DBParam... params) {
                try {
                    return manager.create(type, params);
                } catch (SQLException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
    }

    private static List<Element> elements(Object parent, String tag) {
        NodeList nodes = parent instanceof Document ? ((Document) parent).getElementsByTagName(tag)
                : ((Element) parent).getElementsByTagName(tag);
        List<Element> found = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            found.add((Element) nodes.item(i));
        }
        return found;
    }

    // A module's templates by name: the attribute's value, or the element's text when attribute is null.
    private static Map<String, String> templates(Element module, String tag, String attribute) {
        Map<String, String> found = new HashMap<>();
        for (Element element : elements(module, tag)) {
            found.put(element.getAttribute("name"), attribute == null ? element.getTextContent().trim() : element.getAttribute(attribute));
        }
        return found;
    }

    public static String render(String template, Map<String, Object> params) {
        StringWriter out = new StringWriter();
        Template loaded = VELOCITY.getTemplate(template, "UTF-8");
        loaded.merge(new VelocityContext(params), out);
        return out.toString();
    }

    private static String escape(Object text) {
        return text == null ? "" : text.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
