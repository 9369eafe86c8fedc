/*
 * Holds the current user context, reads stored user contexts from an IPersistence store, and tells
 * registered actions when the current context changes. Each stored context sits under the per-user
 * key "userContext" for its server, and lookups that return lists sort them newest login first
 * using recencyOrder. Persistence must be supplied through setPersistence before any store access.
 * The per-user and per-server entry helpers key their reads and writes by the current context's
 * server setting and normalized nick. Many methods catch StoreException and then return null,
 * false or nothing.
 */
package unnamed;

import base.ServerSetting;
import base.UserContext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nullable;

import melderen.persistence.IPersistence;

public class UserContextManager {

    /**
     * Copy-on-write, so setUserContext can iterate while actions are added or removed.
     */
    private final List<UserContextAction> listeners;
    private Comparator<UserContext> recencyOrder;
    private UserContext currentUser;

    private IPersistence persistence;

    public UserContextManager() {
        this.listeners = new CopyOnWriteArrayList<>();
        this.currentUser = new UserContext(null, null, null);
        // Sorts by last login, newest first: logins at 200 and 100 come out as 200, 100. A
        // StoreException while reading either value makes the pair compare equal.
        this.recencyOrder = (UserContext context1, UserContext context2) -> {
            try {
                return -Long.compare(context1.getLastLogin(), context2.getLastLogin());
            } catch (StoreException exc) { }
            return 0;
        };
    }

    public Object getEntry(String key) {
        try {
            return getPersistence().getEntry(key, false);
        }

        catch(StoreException exc) { }
        return null;
    }

    public <E extends Serializable> E getEntryTyped(String key, Class<E> type) {
        try {
            return getPersistence().getEntry(key, type, false);
        }

        catch(StoreException exc) { }
        return null;
    }

    public void putEntry(String key, Serializable value) {
        try {
            getPersistence().putEntry(key, value);
        }

        catch(StoreException exc) { }
    }

    /**
     * Returns null when loading fails and the newest stored context when any exist. When the store
     * holds none, it returns the current context.
     */
    public UserContext findMostRecentUser() {
        try {
            List<UserContext> allPersistedUsers = loadAllUsers();
            if (allPersistedUsers == null) {
                return null;
            }
            if (allPersistedUsers.size() > 0) {
                return allPersistedUsers.get(0);
            } else {
                return currentUser;
            }
        }

        catch(StoreException exc) { }
        return null;
    }

    /**
     * Walks every server key and every user key under it, reading each "userContext" entry.
     * Missing entries are skipped, and the result is sorted newest first.
     */
    private List<UserContext> loadAllUsers() {
        try {
            List<ServerSetting> serverSettings = persistence.getAllServerKeys();
            List<UserContext> allPersistedUsers = new ArrayList<>();
            for (ServerSetting serverSetting : serverSettings) {
                List<String> userNicks = persistence.getAllUserKeysPerServer(serverSetting);
                for (String userNick : userNicks) {
                    UserContext context = (UserContext) persistence.getUserEntry(serverSetting, userNick, "userContext", false);
                    if (context != null) {
                        allPersistedUsers.add(context);
                    }
                }
            }
            allPersistedUsers.sort(recencyOrder);
            return allPersistedUsers;
        }

        catch(StoreException exc) { }
        return null;
    }

    public List<UserContext> getServerUsers() {
        try {
            ServerSetting setting = getUserContext().getServerSetting();
            return getUsersOnServer(setting);
        }

        catch(StoreException exc) { }
        return null;
    }

    /**
     * Unlike getServerUsers, this method catches no StoreException. Null entries are dropped, and
     * the list is sorted newest first.
     */
    public List<UserContext> getUsersOnServer(ServerSetting setting) {
        List<UserContext> users = new ArrayList<>();
        for (String userName : persistence.getAllUserKeysPerServer(setting)) {
            UserContext context = (UserContext) persistence.getUserEntry(setting, userName, "userContext", false);
            if (context != null) {
                users.add(context);
            }
        }
        users.sort(recencyOrder);
        return users;
    }

    @Nullable
    public UserContext getUserByNick(String nick) {
        try {
            return lookupUserOnServer(currentUser.getServerSetting(), nick);
        }

        catch(StoreException exc) { }
        return null;
    }

    public UserContext getUserOnCurrentServer(String nick) {
        try {
            ServerSetting setting = getUserContext().getServerSetting();
            return getUserOnServer(setting, nick);
        }

        catch(StoreException exc) { }
        return null;
    }

    @Nullable
    public UserContext getUserOnServer(ServerSetting setting, String nick) {
        Object t = persistence.getUserEntry(setting, nick, "userContext", false);
        // Returns null both when nothing is stored and when the entry is not a UserContext,
        // whereas lookupUserOnServer casts directly.
        if (t instanceof UserContext) {
            return (UserContext) t;
        } else {
            return null;
        }
    }

    @Nullable
    public UserContext lookupUserOnServer(ServerSetting setting, String nick) {
        try {
            return (UserContext) persistence.getUserEntry(setting, nick, "userContext", false);
        }

        catch(StoreException exc) { }
        return null;
    }

    public void refreshCurrentUser() {
        try {
            UserContext mostRecentUser = findMostRecentUser();
            setUserContext(mostRecentUser);
        }

        catch(StoreException exc) { }
    }

    public void saveCurrentUser() {
        // Writes only contexts flagged for storage, under "userContext", the key that loadAllUsers
        // and the lookups read.
        if (currentUser.isToBeStored()) {
            putUserEntry("userContext", currentUser);
        }
    }

    /**
     * Removes the stored record before resetting. The blank replacement has no server setting, so
     * setUserContext copies the old one and the server is kept.
     */
    public void clearCurrentUser() {
        persistence.removeUser(currentUser.getServerSetting(), currentUser.getNormalizedNick());
        setUserContext(new UserContext(null, null, null));
    }

    public UserContext getUserContext() {
        return currentUser;
    }

    public void setUserContext(UserContext context) {
        try {
            // A context with no server setting takes the current user's setting, and the passed
            // object itself is changed.
            if (context.getServerSetting() == null) {
                context.setServerSetting(currentUser.getServerSetting());
            }
            // The new context always replaces the old one, but actions run only when the two are
            // not equal.
            boolean update = currentUser.equals(context);
            this.currentUser = context;
            if (update) {
                return;
            }
            for (UserContextAction action : listeners) {
                action.accept(context);
            }
        }

        catch(StoreException exc) { }
    }

    public boolean addListener(UserContextAction action) {
        try {
            // Duplicates are refused, so this returns true only when the action was newly added.
            if (!this.listeners.contains(action)) {
                this.listeners.add(action);
                return true;
            }
            return false;
        }

        catch(StoreException exc) { }
        return false;
    }

    public boolean removeListener(UserContextAction action) {
        try {
            if (this.listeners.contains(action)) {
                this.listeners.remove(action);
                return true;
            }
            return false;
        }

        catch(StoreException exc) { }
        return false;
    }

    public IPersistence getPersistence() {
        return persistence;
    }

    public void setPersistence(IPersistence persistence) {
        this.persistence = persistence;
    }

    /**
     * Keyed by the current user's server setting and normalized nick, so changing the current
     * context redirects later reads and writes.
     */
    public void putUserEntry(String key, Serializable value) {
        getPersistence().putUserEntry(getUserContext().getServerSetting(), getUserContext().getNormalizedNick(), key, value);
    }

    public void putServerEntry(String key, Serializable value) {
        getPersistence().putServerEntry(getUserContext().getServerSetting(), key, value);
    }

    public Object getUserEntry(String key) {
        return getPersistence().getUserEntry(getUserContext().getServerSetting(), getUserContext().getNormalizedNick(), key, false);
    }

    public Object getServerEntry(String key) {
        return getPersistence().getServerEntry(getUserContext().getServerSetting(), key, false);
    }

    public <E extends Serializable> E getUserEntryTyped(String key, Class<E> type) {
        return getPersistence().getUserEntry(getUserContext().getServerSetting(), getUserContext().getNormalizedNick(), key, type, false);
    }

    public <E extends Serializable> E getServerEntryTyped(String key, Class<E> type) {
        return getPersistence().getServerEntry(getUserContext().getServerSetting(), key, type, false);
    }


}
