// Host stand-in (Confluence cannot be had here): its pages, their versions and the macros stored on
// them, as the data file gives them; the permissions on them; and the page view, which runs each
// macro stored on a page through Macro.execute.
package standin.host;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.atlassian.confluence.api.model.content.MacroInstance;
import com.atlassian.confluence.api.model.content.id.ContentId;
import com.atlassian.confluence.api.service.content.ContentMacroService;
import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.storage.macro.MacroId;
import com.atlassian.confluence.core.ContentEntityManager;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.renderer.PageContext;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.xhtml.api.MacroDefinition;
import com.atlassian.user.User;

public class HostPages implements ContentEntityManager, ContentMacroService, PermissionManager {

    private final HostData data;
    private final HostUsers users;

    public HostPages(HostData data, HostUsers users) {
        this.data = data;
        this.users = users;
    }

    @Override
    public ContentEntityObject getById(long id) {
        HostData.PageData page = data.page(id);
        return page == null ? null : new Page(page.id, page.version);
    }

    @Override
    public ContentEntityObject getOtherVersion(ContentEntityObject content, int version) {
        HostData.PageData page = content == null ? null : data.page(content.getId());
        return page == null || version < 1 || version > page.version ? null : new Page(page.id, version);
    }

    @Override
    public MacroFinder findInContent(ContentId contentId) {
        return new MacroFinder() {
            private String macroId;
            private Integer version;

            public MacroFinder withMacroId(String macroId) {
                this.macroId = macroId;
                return this;
            }

            public MacroFinder withContentVersion(int version) {
                this.version = version;
                return this;
            }

            public MacroInstance fetchOrNull() {
                HostData.PageData page = data.page(contentId.asLong());
                if (page == null || (version != null && (version < 1 || version > page.version))) {
                    return null;
                }
                // The version is only range-checked: the macros always come from the page's
                // current list, not from the requested version as in Confluence.
                return page.macros.stream().filter(m -> macroId == null || m.id.equals(macroId)).findFirst()
                        .map(HostPages::toInstance).orElse(null);
            }
        };
    }

    private static MacroInstance toInstance(HostData.MacroData macro) {
        MacroInstance.MacroBuilder builder = MacroInstance.builder().name(macro.name);
        macro.params.forEach(builder::addParameter);
        return builder.build();
    }

    @Override
    public boolean hasPermission(User user, Permission permission, Object target) {
        HostData.PageData page = target instanceof ContentEntityObject ? data.page(((ContentEntityObject) target).getId()) : null;
        if (page == null) {
            return false;
        }
        List<String> allowed = permission == Permission.EDIT ? page.editGroups : page.viewGroups;
        if (allowed.contains("*")) {
            return true;
        }
        HostData.UserData found = user == null ? null : data.user(user.getName());
        return found != null && found.groups.stream().anyMatch(allowed::contains);
    }

    @Override
    public boolean hasPermission(ConfluenceUser user, Permission permission, Object target) {
        return hasPermission((User) user, permission, target);
    }

    @Override
    public boolean isConfluenceAdministrator(User user) {
        return users.isAdministrator(user);
    }

    @Override
    public boolean isConfluenceAdministrator(ConfluenceUser user) {
        return users.isAdministrator(user);
    }

    /**
     * Renders the page in the given version as the given output type ("display", "preview", "pdf"):
     * each stored macro's output, in a plain HTML page. A preview renders the page's draft if it has one.
     */
    public String renderPage(HostData.PageData page, int version, String outputType, Map<String, Macro> macros)
            throws Exception {
        ContentEntityObject entity = new Page(page.id, version);
        PageContext pageContext = new PageContext(entity, null);
        List<HostData.MacroData> shown = "preview".equals(outputType) && page.draft != null ? page.draft : page.macros;
        List<MacroId> macroIds = shown.stream().map(m -> new MacroId(m.id)).collect(Collectors.toList());
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><title>").append(page.title)
                .append("</title></head><body>\n<h1>").append(page.title).append("</h1>\n");
        for (HostData.MacroData stored : shown) {
            Macro macro = macros.get(stored.name);
            // A macro with no implementation is skipped without output here, whereas Confluence
            // renders an unknown-macro error in its place.
            if (macro == null) {
                continue;
            }
            Map<String, Object> properties = new HashMap<>();
            properties.put("macroName", stored.name);
            properties.put("macroDefinition", new MacroDefinition(new MacroId(stored.id), stored.params));
            properties.put("macroIdList", macroIds);
            ConversionContext context = new ConversionContext() {
                public ContentEntityObject getEntity() {
                    return entity;
                }

                public PageContext getPageContext() {
                    return pageContext;
                }

                public Object getProperty(String name) {
                    return properties.get(name);
                }

                public String getOutputType() {
                    return outputType;
                }

                public String getOutputDeviceType() {
                    return "desktop";
                }
            };
            html.append("<div class=\"macro\" data-macro-name=\"").append(stored.name).append("\" data-macro-id=\"")
                    .append(stored.id).append("\">").append(macro.execute(stored.params, null, context)).append("</div>\n");
        }
        return html.append("</body></html>\n").toString();
    }
}
