// Host stand-in (Confluence cannot be had here): reads the plug-in descriptor atlassian-plugin.xml for
// the modules the host serves: key and version, <plugin-info> parameters, the <rest> module, the
// <servlet-filter>, the <xhtml-macro>s, the <xwork> actions, the <ao> module and download resources.
package standin.host;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PluginDescriptor {

    public static class Action {
        public final String className;
        public final String resultTemplate;

        Action(String className, String resultTemplate) {
            this.className = className;
            this.resultTemplate = resultTemplate;
        }
    }

    public String key;
    public String version;
    public final Map<String, String> parameters = new LinkedHashMap<>();
    public String restPath;
    public final List<String> restPackages = new ArrayList<>();
    public String servletFilterClass;
    /** Macro name to macro class. */
    public final Map<String, String> macros = new LinkedHashMap<>();
    public String actionNamespace;
    /** Action name to action. */
    public final Map<String, Action> actions = new LinkedHashMap<>();
    public final List<String> aoEntities = new ArrayList<>();
    public final List<String> upgradeTasks = new ArrayList<>();
    /** Download resource name to class path location. */
    public final Map<String, String> downloads = new LinkedHashMap<>();

    public static PluginDescriptor read() throws Exception {
        try (InputStream in = PluginDescriptor.class.getResourceAsStream("/atlassian-plugin.xml")) {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            Element root = doc.getDocumentElement();
            PluginDescriptor d = new PluginDescriptor();
            d.key = root.getAttribute("key");
            d.version = text(first(root, "version"));
            for (Element param : elements(first(root, "plugin-info"), "param")) {
                d.parameters.put(param.getAttribute("name"), text(param));
            }
            // first throws IndexOutOfBoundsException when the descriptor has no rest element, and
            // it does the same for servlet-filter, xwork and ao below, though Confluence loads
            // plug-ins that lack any of these modules.
            Element rest = first(root, "rest");
            d.restPath = "/rest" + rest.getAttribute("path") + "/" + rest.getAttribute("version");
            elements(rest, "package").forEach(p -> d.restPackages.add(text(p)));
            d.servletFilterClass = first(root, "servlet-filter").getAttribute("class");
            elements(root, "xhtml-macro").forEach(m -> d.macros.put(m.getAttribute("name"), m.getAttribute("class")));
            // Only the first xwork package is read, so actions in any further package are never
            // registered, unlike Confluence, which serves them all.
            Element actions = first(first(root, "xwork"), "package");
            d.actionNamespace = actions.getAttribute("namespace");
            for (Element action : elements(actions, "action")) {
                d.actions.put(action.getAttribute("name"),
                        new Action(action.getAttribute("class"), text(first(action, "result"))));
            }
            Element ao = first(root, "ao");
            elements(ao, "entity").forEach(e -> d.aoEntities.add(text(e)));
            elements(ao, "upgradeTask").forEach(t -> d.upgradeTasks.add(text(t)));
            for (Element resource : elements(root, "resource")) {
                if ("download".equals(resource.getAttribute("type"))) {
                    d.downloads.put(resource.getAttribute("name").replaceAll("/$", ""), resource.getAttribute("location"));
                }
            }
            return d;
        }
    }

    private static Element first(Element parent, String name) {
        return elements(parent, name).get(0);
    }

    private static List<Element> elements(Element parent, String name) {
        List<Element> result = new ArrayList<>();
        NodeList nodes = parent.getElementsByTagName(name);
        for (int i = 0; i < nodes.getLength(); i++) {
            result.add((Element) nodes.item(i));
        }
        return result;
    }

    private static String text(Element element) {
        return element.getTextContent().trim();
    }
}
