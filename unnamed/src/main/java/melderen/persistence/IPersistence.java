/*
 * Contract for a store of serializable values at three scopes: per user within a server, per
 * server, and global, with a nullable server argument. In CookieMap and CookieMap2, the key of the
 * user methods is a username, and a null server is the global slot. Getters take a fallback flag,
 * and the typed variants filter by class. Put methods return the value they replaced, and
 * persist() saves the whole store.
 */
package melderen.persistence;

import base.ServerSetting;

import java.io.Serializable;
import java.util.List;

import javax.annotation.Nullable;

public interface IPersistence {

	@Nullable
	public Object getUserEntry(@Nullable ServerSetting server, String key,
			String subKey, boolean fallback);

	public Object getServerEntry(@Nullable ServerSetting server, String subKey,
			boolean fallback);

	public Object getEntry(String subKey, boolean fallback);

	public <E extends Serializable> E getUserEntry(@Nullable ServerSetting server,
			String key, String subKey, Class<E> clazz, boolean fallback);

	public <E extends Serializable> E getServerEntry(@Nullable ServerSetting server,
			String subKey, Class<E> clazz, boolean fallback);

	public <E extends Serializable> E getEntry(String subKey, Class<E> clazz,
			boolean fallback);

	public List<ServerSetting> getAllServerKeys();

	public List<String> getAllUserKeysPerServer(ServerSetting server);

	public List<String> getAllUserEntryKeys(ServerSetting server, String key);

	public List<String> getAllEntryKeys();

	public List<String> getAllServerEntryKeys(ServerSetting server);

	public Object putUserEntry(@Nullable ServerSetting server, String key,
			String subKey, Serializable e);

	public Object putServerEntry(@Nullable ServerSetting server, String subKey,
			Serializable e);

	public Object putEntry(String subKey, Serializable e);

	public Object removeUser(@Nullable ServerSetting server, String key);

	public void persist();

	/**
	 * Sink that receives the whole store object on each save; CookiePersistence writes it to a
	 * file.
	 */
	public static interface ICookiePersistence {

		public void persist(Serializable obj);

	}
}
