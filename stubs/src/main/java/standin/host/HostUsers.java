// Host stand-in (Confluence cannot be had here): its user directory over the users and groups of the
// data file. It answers the SAL user manager, the group manager and the Crowd group search, and finds
// users for the atlassian-user user manager; the current user is the one AuthenticatedUserThreadLocal holds.
package standin.host;

import java.net.URI;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.crowd.embedded.api.CrowdService;
import com.atlassian.crowd.embedded.api.Query;
import com.atlassian.crowd.embedded.api.SearchRestriction;
import com.atlassian.crowd.search.builder.Combine;
import com.atlassian.crowd.search.builder.Restriction;
import com.atlassian.crowd.search.query.entity.GroupQuery;
import com.atlassian.sal.api.user.UserKey;
import com.atlassian.sal.api.user.UserProfile;
import com.atlassian.user.GroupManager;
import com.atlassian.user.User;
import com.atlassian.user.search.page.Pager;

public class HostUsers implements com.atlassian.sal.api.user.UserManager, GroupManager, CrowdService {

    /** A user as every host API sees it. */
    public static class HostUser implements ConfluenceUser, UserProfile {
        private final HostData.UserData data;

        HostUser(HostData.UserData data) {
            this.data = data;
        }

        public String getName() {
            return data.name;
        }

        public UserKey getKey() {
            return new UserKey(data.key);
        }

        public UserKey getUserKey() {
            return getKey();
        }

        public String getUsername() {
            return data.name;
        }

        public String getFullName() {
            return data.fullName;
        }

        public URI getProfilePictureUri() {
            return null;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof HostUser && ((HostUser) o).data == data;
        }

        @Override
        public int hashCode() {
            return data.key.hashCode();
        }
    }

    /** A group in both the atlassian-user and the Crowd sense. */
    public static class HostGroup implements com.atlassian.user.Group, com.atlassian.crowd.embedded.api.Group {
        private final String name;

        HostGroup(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    private final HostData data;

    public HostUsers(HostData data) {
        this.data = data;
    }

    /** The user whose name and password match, or null. */
    public HostUser authenticate(String name, String password) {
        HostData.UserData user = data.user(name);
        return user != null && Objects.equals(user.password, password) ? new HostUser(user) : null;
    }

    public boolean isAdministrator(User user) {
        HostData.UserData found = user == null ? null : data.user(user.getName());
        return found != null && found.groups.contains(data.administratorsGroup);
    }

    @Override
    public UserProfile getUserProfile(UserKey userKey) {
        HostData.UserData user = userKey == null ? null : data.userByKey(userKey.getStringValue());
        return user == null ? null : new HostUser(user);
    }

    @Override
    public UserProfile getUserProfile(String username) {
        HostData.UserData user = username == null ? null : data.user(username);
        return user == null ? null : new HostUser(user);
    }

    @Override
    public UserProfile getRemoteUser() {
        ConfluenceUser user = AuthenticatedUserThreadLocal.get();
        return user == null ? null : getUserProfile(user.getKey());
    }

    @Override
    public UserKey getRemoteUserKey() {
        ConfluenceUser user = AuthenticatedUserThreadLocal.get();
        return user == null ? null : user.getKey();
    }

    /** The atlassian-user user manager's lookup (a separate service, so it is no second SAL user manager). */
    public User getUser(String username) {
        return (User) getUserProfile(username);
    }

    @Override
    public Pager<com.atlassian.user.Group> getGroups(User user) {
        HostData.UserData found = user == null ? null : data.user(user.getName());
        List<com.atlassian.user.Group> groups = found == null ? List.of()
                : found.groups.stream().map(HostGroup::new).collect(Collectors.toList());
        return groups::iterator;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> Iterable<T> search(Query<T> query) {
        // Only group queries are served here: a user query fails this cast with
        // ClassCastException, whereas Crowd's CrowdService also searches users.
        GroupQuery<T> groupQuery = (GroupQuery<T>) query;
        // A query left at Crowd's unlimited size (ALL_RESULTS, which is -1) reaches limit with a
        // negative number, and the stream throws IllegalArgumentException. Crowd returns every
        // matching group in that case.
        return (Iterable<T>) data.users.stream().flatMap(u -> u.groups.stream()).distinct()
                .filter(name -> matches(groupQuery.getSearchRestriction(), name))
                .skip(groupQuery.getStartIndex()).limit(groupQuery.getMaxResults())
                .map(HostGroup::new).collect(Collectors.toList());
    }

    // Every group of the data file is active, so only a name restriction can fail.
    private static boolean matches(SearchRestriction restriction, String groupName) {
        if (restriction instanceof Combine.AllOf) {
            return ((Combine.AllOf) restriction).getRestrictions().stream().allMatch(r -> matches(r, groupName));
        }
        if (restriction instanceof Restriction.PropertyRestriction
                && "name".equals(((Restriction.PropertyRestriction<?>) restriction).getProperty().getPropertyName())) {
            Restriction.PropertyRestriction<?> property = (Restriction.PropertyRestriction<?>) restriction;
            String value = String.valueOf(property.getValue()).toLowerCase();
            // Only CONTAINS matches a part of the name. STARTS_WITH and every other mode fall
            // through to a whole-name comparison that ignores case, unlike Crowd, which matches
            // STARTS_WITH by prefix.
            return property.getMatchMode() == Restriction.MatchMode.CONTAINS
                    ? groupName.toLowerCase().contains(value) : groupName.equalsIgnoreCase(value);
        }
        // Any restriction other than AllOf or a name property lets every group through, AnyOf
        // included, where Crowd would apply it.
        return true;
    }
}
