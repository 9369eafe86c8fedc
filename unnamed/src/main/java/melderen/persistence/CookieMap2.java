/*
 * Works like CookieMap, with the same three-level store and fallback lookup, but the outer map is
 * keyed by the server's Integer id instead of the ServerSetting, and null still means the global
 * slot. Every access to the outer level goes through getServerStore, and getAllServerKeys turns
 * ids back into settings with ServerSetting.getById. Writes save the whole object through the
 * transient sink given to setCookiePersistence.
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
import java.util.concurrent.TimeUnit;

public class CookieMap2 implements IPersistence, Serializable {

	private static final long serialVersionUID = 3627907330483201142L;

	/**
	 * Keys are server.getId() values, or null for the global slot, so the serialized data holds
	 * ids rather than ServerSetting objects.
	 */
	private Map<Integer, Map<String, Map<String, Serializable>>> persistence = new HashMap<>();

	/**
	 * Transient, so a deserialized instance saves nothing until setCookiePersistence is called
	 * again.
	 */
	private transient ICookiePersistence cookiePersistence;

	public CookieMap2() {

	}

	/**
	 * Turns a ServerSetting into the outer key. putUserEntry repeats the same expression when it
	 * creates a slot, and the two must stay identical, or written data can no longer be read back.
	 */
	private final Map<String, Map<String, Serializable>> getServerStore(ServerSetting server) {
		try {

			return persistence.get(server == null ? null : server.getId());
		} catch (CookieMap2IOException e) {

			return null;
		}
	}

	public void setCookiePersistence(ICookiePersistence cookiePersistence) {
		try {

			this.cookiePersistence = cookiePersistence;
		} catch (CookieMap2IOException e) {

		}
	}

	/**
	 * Returns null both for a missing entry and for a value of another class.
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
		} catch (CookieMap2IOException e) {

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
		} catch (CookieMap2IOException e) {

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
		} catch (CookieMap2IOException e) {

			return null;
		}
	}

	/**
	 * Example with fallback for server s, user "Anna" and key k: the name becomes "anna". A
	 * missing store retries with a null server, and a missing user map retries as (s, null). A
	 * missing key is then read from s's own entries and from the global slot. Each retry nulls one
	 * more argument, so the recursion ends after at most two.
	 */
	@Override
	public Object getUserEntry(ServerSetting server, String username,
							   String key, boolean fallback) {
		if (username != null) {

			// A fixed German locale keeps stored and looked-up names matching, whatever the
			// default locale is.
			username = username.toLowerCase(Locale.GERMAN);
		}
		Map<String, Map<String, Serializable>> serverMap = getServerStore(server);
		if (serverMap == null) {
			if (fallback && server != null) {

				return getUserEntry(null, username, key, fallback);
			} else {

				return null;
			}
		}
		Map<String, Serializable> userMap = serverMap.get(username);
		if (userMap == null) {
			// Once both arguments are null, no wider slot exists.
			if (fallback && (username != null || server != null)) {
				if (username != null) {

					return getUserEntry(server, null, key, fallback);
				} else {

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
			// fall back to the global slot
			if (val == null && server != null) {

				// Skipped for a null server, because the entries just read were already the global
				// ones.
				Map<String, Map<String, Serializable>> globalMap = getServerStore(null);
				Map<String, Serializable> serverEntries = globalMap != null ? globalMap.get(null) : null;
				val = serverEntries != null ? serverEntries.get(key) : null;
			}
		}
		return val;
	}

	@Override
	public Object getServerEntry(ServerSetting server, String key,
								 boolean fallback) {
		try {

			// Starts the chain at the server's own entries, and fallback then moves on to the
			// global slot.
			return getUserEntry(server, null, key, fallback);
		} catch (CookieMap2IOException e) {

			return null;
		}
	}

	@Override
	public Object getEntry(String key, boolean fallback) {
		try {

			// Reads the global slot only; fallback has nothing wider to try.
			return getUserEntry(null, null, key, fallback);
		} catch (CookieMap2IOException e) {

			return null;
		}
	}

	@Override
	public List<ServerSetting> getAllServerKeys() {

		List<ServerSetting> list = new ArrayList<>();
		for (Integer key : persistence.keySet()) {
			if (key != null) {
				// Ids that getById no longer resolves are left out of the list, though their data
				// stays stored and is still visited by the password sweep.
				ServerSetting server = ServerSetting.getById(key);
				if (server != null) {
					list.add(server);
				}
			}
		}
		return list;
	}

	@Override
	public List<String> getAllUserKeysPerServer(ServerSetting server) {
		try {

			Map<String, Map<String, Serializable>> server2 = getServerStore(
					server);
			if (server2 == null) {

				return Collections.emptyList();
			}
			List<String> list = new ArrayList<>();
			for (String key : server2.keySet()) {
				// The null username is the server-level slot, not a user.
				if (key != null) {
					list.add(key);
				}
			}
			return list;
		} catch (CookieMap2IOException e) {

			return null;
		}
	}

	@Override
	public List<String> getAllUserEntryKeys(ServerSetting server,
											String username) {

		Map<String, Map<String, Serializable>> server2 = getServerStore(
				server);
		if (server2 == null) {

			return Collections.emptyList();
		}
		// Uses the same lowercasing as the writers.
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
	}

	@Override
	public List<String> getAllEntryKeys() {

		Map<String, Map<String, Serializable>> server2 = getServerStore(
				null);
		if (server2 == null) {

			return Collections.emptyList();
		}
		// A null server and a null username together address the global entries.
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

	@Override
	public List<String> getAllServerEntryKeys(ServerSetting server) {

		Map<String, Map<String, Serializable>> server2 = getServerStore(server);
		if (server2 == null) {

			return Collections.emptyList();
		}
		// Server-level entries live under a null username.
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
	 * Builds the missing maps on the way and returns the previous value under the key, or null,
	 * then persists after the write.
	 */
	@Override
	public Object putUserEntry(ServerSetting server, String username,
							   String key, Serializable obj) {

		if (username != null) {

			username = username.toLowerCase(Locale.GERMAN);
		}
		Map<String, Map<String, Serializable>> serverMap = getServerStore(
				server);
		if (serverMap == null) {

			// Uses the same key expression as getServerStore, so later reads find the new store.
			persistence.put(server == null ? null : server.getId(),
					serverMap = new HashMap<String, Map<String, Serializable>>());
		}
		Map<String, Serializable> userMap = serverMap.get(username);
		if (userMap == null) {

			serverMap.put(username, userMap = new HashMap<String, Serializable>());
		}
		// A stored null reads back like a missing entry, so fallback lookups pass over it.
		Object ret = userMap.put(key, obj);
		persist();

		return ret;
	}

	@Override
	public void persist() {

		if (cookiePersistence != null) {
			cookiePersistence.persist(this);
		}
	}

	@Override
	public Object putServerEntry(ServerSetting server, String key,
								 Serializable obj) {
		try {

			return putUserEntry(server, null, key, obj);
		} catch (CookieMap2IOException e) {

			return null;
		}
	}

	@Override
	public Object putEntry(String key, Serializable obj) {
		try {

			return putUserEntry(null, null, key, obj);
		} catch (CookieMap2IOException e) {

			return null;
		}
	}

	@Override
	public Object removeUser(ServerSetting server, String username) {

		if (username != null) {

			username = username.toLowerCase(Locale.GERMAN);
		}
		Map<String, Map<String, Serializable>> server2 = getServerStore(server);
		if (server2 == null) {

			return null;
		}
		// Removes all of that user's entries at once and returns the removed map. A null username
		// clears the server-level entries, and nothing is saved when the server is unknown.
		Object ret = server2.remove(username);
		persist();

		return ret;
	}

	/**
	 * Scans every stored id, including ids getById cannot resolve, and clears the passwords of
	 * stale UserContext values in place. It persists once at the end, changed or not.
	 */
	public void removeAllInvalidPasswordHashes() {

		for (Map<String, Map<String, Serializable>> s : persistence.values()) {
			for (Map<String, Serializable> user : s.values()) {
				Object userContext = user.get("userContext");
				if (userContext instanceof UserContext) {
					// TimeUnit.DAYS.toMillis(28) gives 2,419,200,000 ms as a long, so the cutoff
					// stays out of int range.
					UserContext context = (UserContext) userContext;

					// forget the password of users not logged in for 28 days
					if ((context.getLastLogin() < (System.currentTimeMillis()
							- TimeUnit.DAYS.toMillis(28)))) {

						context.setPassword(null);
					}
				}
			}
		}
		persist();
	}

	/**
	 * Returns the live map, not a copy. Edits through it skip the lowercasing and the id
	 * conversion, and they are saved only on the next persist().
	 */
	public Map<Integer, Map<String, Map<String, Serializable>>> getPersistenceInternal() {

		return persistence;
	}

}
