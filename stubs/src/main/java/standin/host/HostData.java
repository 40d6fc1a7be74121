// Host stand-in (Confluence cannot be had here): the users, groups and pages the stand-in serves,
// read from a small JSON data file (host-data.json on the class path, or a file named by the
// setting host.data).
package standin.host;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;

public class HostData {

    public static class UserData {
        public String name;
        public String key;
        public String fullName;
        public String password;
        public List<String> groups = new ArrayList<>();
    }

    public static class MacroData {
        public String id;
        public String name;
        /** Parameters as the editor stores them (lz-string encoded values). */
        public Map<String, String> params = new LinkedHashMap<>();
    }

    public static class PageData {
        public long id;
        public String title;
        public int version = 1;
        /** Groups whose members may view the page; "*" lets anyone, anonymous users too. */
        public List<String> viewGroups = new ArrayList<>();
        public List<String> editGroups = new ArrayList<>();
        public List<MacroData> macros = new ArrayList<>();
        /** The macros of the page's unsaved draft, which a preview renders; null when there is none. */
        public List<MacroData> draft;
    }

    public String serverId;
    public String administratorsGroup;
    public List<UserData> users = new ArrayList<>();
    public List<PageData> pages = new ArrayList<>();

    public static HostData load(String file) throws IOException {
        try (InputStream in = file == null ? HostData.class.getResourceAsStream("/host-data.json")
                : Files.newInputStream(Paths.get(file));
             Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, HostData.class);
        }
    }

    public UserData user(String name) {
        return users.stream().filter(u -> u.name.equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public UserData userByKey(String key) {
        return users.stream().filter(u -> u.key.equals(key)).findFirst().orElse(null);
    }

    public PageData page(long id) {
        return pages.stream().filter(p -> p.id == id).findFirst().orElse(null);
    }
}
