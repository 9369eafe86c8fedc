/*
 * Keeps serializable values in a three-level map of server, lowercased username and entry key. A
 * null server is the global slot, and a null username holds a server's own entries. Getters read
 * one slot and, when fallback is set, widen from user to server to global; the typed getters add a
 * class check on top. Puts, removeUser and the password sweep save the whole object through the
 * transient sink, so setCookiePersistence must be called again after deserialization before
 * changes are saved.
 */
package melderen.persistence;

import base.ServerSetting;
import base.UserContext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CookieMap implements IPersistence, Serializable {

	private static final long serialVersionUID = 3627907330483201119L;

	/**
	 * Both outer levels rely on HashMap accepting null keys: putEntry("k", v) lands in
	 * persistence[null][null]["k"], and putServerEntry(s, "k", v) lands in
	 * persistence[s][null]["k"].
	 */
	private Map<ServerSetting, Map<String, Map<String, Serializable>>> persistence = new HashMap<>();

	/**
	 * Not serialized, so after deserialization it is null and persist() silently does nothing
	 * until a sink is set again.
	 */
	private transient ICookiePersistence cookiePersistence;

	public CookieMap() {

	}

	public void setCookiePersistence(ICookiePersistence cookiePersistence) {
		try {

			this.cookiePersistence = cookiePersistence;
		} catch (CookieMapParseException e) {

		}
	}

	/**
	 * Returns null both when nothing is found and when the value is not an instance of clazz,
	 * because isInstance(null) is false, so callers cannot tell the two apart.
	 */
	@Override
	public <E extends Serializable> E getUserEntry(ServerSetting server,
			String username, String key, Class<E> clazz, boolean fallback) {
		try {

			Object obj = getUserEntry(server, username, key, fallback);
			if (clazz.isInstance(obj)) {
				return clazz.cast(obj);
			} else {
				return null;
			}
		} catch (CookieMapParseException e) {

			return null;
		}
	}

	@Override
	public <E extends Serializable> E getServerEntry(ServerSetting server,
			String key, Class<E> clazz, boolean fallback) {
		try {

			Object obj = getServerEntry(server, key, fallback);
			if (clazz.isInstance(obj)) {
				return clazz.cast(obj);
			} else {
				return null;
			}
		} catch (CookieMapParseException e) {

			return null;
		}
	}

	@Override
	public <E extends Serializable> E getEntry(String key, Class<E> clazz,
			boolean fallback) {
		try {

			Object obj = getEntry(key, fallback);
			if (clazz.isInstance(obj)) {
				return clazz.cast(obj);
			} else {
				return null;
			}
		} catch (CookieMapParseException e) {

			return null;
		}
	}

	/**
	 * Example with fallback for server s, user "Bob" and key k: the name becomes "bob". If s has
	 * no map, the call retries with a null server; if s has no "bob" map, it retries as (s, null).
	 * Otherwise a missing k is read from s's own entries and then from the global slot. Each retry
	 * nulls one more argument, so the recursion ends after at most two steps.
	 */
	@Override
	public Object getUserEntry(ServerSetting server, String username,
							   String key, boolean fallback) {
		if (username != null) {

			// A fixed German locale keeps the result independent of the JVM default locale. Every
			// writer and reader of usernames must use the same conversion, or entries stored under
			// one spelling are never found.
			username = username.toLowerCase(Locale.GERMAN);
		}
		Map<String, Map<String, Serializable>> serverMap = persistence
				.get(server);
		if (serverMap == null) {
			if (fallback && server != null) {

				return getUserEntry(null, username, key, fallback);
			} else {

				return null;
			}
		}
		Map<String, Serializable> userMap = serverMap.get(username);
		if (userMap == null) {
			// With both arguments already null there is no wider slot to try, so the lookup ends
			// with null.
			if (fallback && (username != null || server != null)) {
				if (username != null) {

					return getUserEntry(server, null, key, fallback);
				} else {

					// Reached only for a null username under a non-null server whose own slot is
					// missing, so the global slot is next.
					return getUserEntry(null, null, key, fallback);
				}
			} else {

				return null;
			}
		}
		Object val = userMap.get(key);
		if (fallback) {
			// fall back to the entries stored for the server itself
			if (val == null && username != null) {
				username = null;

				Map<String, Serializable> serverEntries = serverMap.get(username);
				val = serverEntries != null ? serverEntries.get(key) : null;
			}
			// The username is null at this point, so this reads the entries of the global slot.
			if (val == null && server != null) {

				// Skipped for a null server, because the entries just read were already the global
				// ones.
				Map<String, Map<String, Serializable>> globalMap = persistence.get(null);
				Map<String, Serializable> serverEntries = globalMap != null ? globalMap.get(username) : null;
				val = serverEntries != null ? serverEntries.get(key) : null;
			}
		}
		return val;
	}

	/**
	 * A null username starts the fallback chain at the server's own entries, and it then moves on
	 * to the global slot.
	 */
	@Override
	public Object getServerEntry(ServerSetting server, String key,
							   boolean fallback) {
		try {

			return getUserEntry(server, null, key, fallback);
		} catch (CookieMapParseException e) {

			return null;
		}
	}

	/**
	 * Fallback changes nothing here, since the global slot has no wider scope.
	 */
	@Override
	public Object getEntry(String key, boolean fallback) {
		try {

			return getUserEntry(null, null, key, fallback);
		} catch (CookieMapParseException e) {

			return null;
		}
	}

	@Override
	public List<ServerSetting> getAllServerKeys() {

		List<ServerSetting> list = new ArrayList<>();
		// The null key is the global slot and is left out, so only real servers are listed; a new
		// list is built on each call.
		for (ServerSetting key : persistence.keySet()) {
			if (key != null) {
				list.add(key);
			}
		}
		return list;
	}

	@Override
	public List<String> getAllUserKeysPerServer(ServerSetting server) {

		Map<String, Map<String, Serializable>> server2 = persistence
				.get(server);
		if (server2 == null) {

			return Collections.emptyList();
		}
		List<String> list = new ArrayList<>();
		// Skips the null username, which holds the server's own entries rather than a user's.
		for (String key : server2.keySet()) {
			if (key != null) {
				list.add(key);
			}
		}
		return list;
	}

	@Override
	public List<String> getAllUserEntryKeys(ServerSetting server,
											String username) {
		try {

			Map<String, Map<String, Serializable>> server2 = persistence
					.get(server);
			if (server2 == null) {

				return Collections.emptyList();
			}
			// Lowercased like in putUserEntry, so mixed-case names find their stored map.
			Map<String, Serializable> user = server2.get(username == null ? null
					: username.toLowerCase(Locale.GERMAN));
			if (user == null) {

				return Collections.emptyList();
			}
			List<String> list = new ArrayList<>();
			for (String key : user.keySet()) {
				list.add(key);
			}
			return list;
		} catch (CookieMapParseException e) {

			return null;
		}
	}

	@Override
	public List<String> getAllEntryKeys() {
		try {

			Map<String, Map<String, Serializable>> server2 = persistence
					.get(null);
			if (server2 == null) {

				return Collections.emptyList();
			}
			Map<String, Serializable> user = server2.get(null);
			if (user == null) {

				return Collections.emptyList();
			}
			List<String> list = new ArrayList<>();
			for (String key : user.keySet()) {
				list.add(key);
			}
			return list;
		} catch (CookieMapParseException e) {

			return null;
		}
	}

	@Override
	public List<String> getAllServerEntryKeys(ServerSetting server) {

		Map<String, Map<String, Serializable>> server2 = persistence.get(server);
		if (server2 == null) {

			return Collections.emptyList();
		}
		// With a null server this lists the same keys as getAllEntryKeys.
		Map<String, Serializable> user = server2.get(null);
		if (user == null) {

			return Collections.emptyList();
		}
		List<String> list = new ArrayList<>();
		for (String key : user.keySet()) {
			list.add(key);
		}
		return list;
	}

	/**
	 * Creates the server and user maps on first use and returns the value previously under the
	 * key, or null. A stored null reads back like a missing entry, so fallback still passes over
	 * it.
	 */
	@Override
	public Object putUserEntry(ServerSetting server, String username,
							   String key, Serializable obj) {
		try {

			if (username != null) {

				username = username.toLowerCase(Locale.GERMAN);
			}
			Map<String, Map<String, Serializable>> serverMap = persistence
					.get(server);
			if (serverMap == null) {

				persistence.put(server,
						serverMap = new HashMap<String, Map<String, Serializable>>());
			}
			Map<String, Serializable> userMap = serverMap.get(username);
			if (userMap == null) {

				serverMap.put(username, userMap = new HashMap<String, Serializable>());
			}
			Object ret = userMap.put(key, obj);
			// Each single put rewrites the whole saved object.
			persist();

			return ret;
		} catch (CookieMapParseException e) {

			return null;
		}
	}

	@Override
	public void persist() {

		if (cookiePersistence != null) {
			cookiePersistence.persist(this);
		}
	}

	@Override
	public Object putServerEntry(ServerSetting server, String key, Serializable obj) {
		try {

			return putUserEntry(server, null, key, obj);
		} catch (CookieMapParseException e) {

			return null;
		}
	}

	@Override
	public Object putEntry(String key, Serializable obj) {
		try {

			return putUserEntry(null, null, key, obj);
		} catch (CookieMapParseException e) {

			return null;
		}
	}

	@Override
	public Object removeUser(ServerSetting server, String username) {
		try {

			if (username != null) {

				username = username.toLowerCase(Locale.GERMAN);
			}
			Map<String, Map<String, Serializable>> server2 = persistence
					.get(server);
			if (server2 == null) {

				return null;
			}
			// Drops the user's whole map with all its entries and returns it. A null username
			// clears the server's own entries, and the emptied server map is kept.
			Object ret = server2.remove(username);
			persist();

			return ret;
		} catch (CookieMapParseException e) {

			return null;
		}
	}

	/**
	 * Walks every slot of every server, including the global and server-level ones, and clears the
	 * password of each stale UserContext found under "userContext". The object is changed in
	 * place, and the map is persisted once at the end, even if nothing changed.
	 */
	public void removeAllInvalidPasswordHashs() {

		for (Map<String, Map<String, Serializable>> s : persistence.values()) {
			for (Map<String, Serializable> user : s.values()) {
				Object userContext = user.get("userContext");
				if (userContext instanceof UserContext) {
					// The cutoff is 28 × 24 × 60 × 60 × 1000 = 2,419,200,000 ms. The 28L forces
					// long arithmetic, because this value exceeds the int maximum of
					// 2,147,483,647.
					UserContext context = (UserContext) userContext;

					// forget the password of users not logged in for 28 days
					if((context.getLastLogin() < (System.currentTimeMillis() - (28L * 24 * 60 * 60 * 1000)))){

						context.setPassword(null);
					}
				}
			}
		}
		persist();
	}

	/**
	 * Returns the live map itself. Edits made through it skip the lowercasing and are saved only
	 * on the next persist().
	 */
	public Map<ServerSetting, Map<String, Map<String, Serializable>>> getPersistenceInternal() {

		return persistence;
	}

}
