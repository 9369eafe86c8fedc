/*
 * Tests save a login through UserContextManager and CookieMap2 into a file, then read it back with
 * an AliasObjectInputStream that maps four short class names onto ServerSetting. They cover a
 * round trip across a restart, a stream whose server class was written under a short name,
 * dropping passwords of logins older than 28 days, and finding a server by host and port.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import base.ServerSetting;
import base.UserContext;
import melderen.persistence.CookieMap2;
import melderen.persistence.CookiePersistence;

/** Saved logins: written by the persistence, read back the way the client start reads them. */
class CorePersistenceTest {

	/** Reads a saved file as GroupChatStandalone.loadCookieMap does (old class names mapped). */
	private static CookieMap2 load(java.io.InputStream stream) throws Exception {
		// Closing the alias stream also closes the stream passed in.
		try (AliasObjectInputStream in = new AliasObjectInputStream(stream)) {
			// Every alias must be registered before readObject, while the class descriptors are
			// still unread.
			for (String old : new String[] { "uV", "Xo", "fy", "fs" }) {
				in.addAlias(old, ServerSetting.class.getName());
			}
			return (CookieMap2) in.readObject();
		}
	}

	@Test
	void savedLoginComesBackAfterRestart(@TempDir Path dir) throws Exception {
		File file = dir.resolve("persistence2.data").toFile();
		CookieMap2 map = new CookieMap2();
		map.setCookiePersistence(new CookiePersistence(file));
		UserContextManager manager = new UserContextManager();
		manager.setPersistence(map);
		UserContext anna = new UserContext("Anna", "secret", ServerSetting.DE);
		anna.setLastLogin(System.currentTimeMillis());
		manager.setUserContext(anna);
		// Writes through the CookiePersistence set up at 607 into the temp file.
		manager.saveCurrentUser();

		UserContextManager restarted = new UserContextManager();
		restarted.setPersistence(load(new FileInputStream(file)));
		// The read map only yields a current user after refreshCurrentUser.
		restarted.refreshCurrentUser();
		UserContext back = restarted.getUserContext();
		assertEquals("Anna", back.getNick());
		assertEquals("secret", back.getPassword());
		assertSame(ServerSetting.DE, back.getServerSetting());
		// Looking up "ANNA" must find the entry saved as "Anna", so nick lookup ignores case.
		assertEquals(anna, restarted.lookupUserOnServer(ServerSetting.DE, "ANNA"));
	}

	@Test
	void fileOfAnOldClientMapsItsServerClassName() throws Exception {
		CookieMap2 map = new CookieMap2();
		// Stored under "bert" and read at 643 as "BERT".
		map.putUserEntry(ServerSetting.DE, "bert", "userContext", new UserContext("Bert", null, ServerSetting.DE));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(map);
		}
		// An old client wrote the server class under a short name: same stream, other name.
		byte[] name = ServerSetting.class.getName().getBytes(StandardCharsets.UTF_8);
		byte[] old = bytes.toByteArray();
		int at = indexOf(old, name);
		ByteArrayOutputStream renamed = new ByteArrayOutputStream();
		// Serialization writes a class name as a two-byte length followed by its bytes (ASCII
		// here), so the copy stops before that length, writes length 2 and "uV", then resumes
		// after the name; the stream shrinks by the name's length minus two.
		renamed.write(old, 0, at - 2);
		renamed.write(new byte[] { 0, 2, 'u', 'V' });
		renamed.write(old, at + name.length, old.length - at - name.length);

		UserContext bert = (UserContext) load(new ByteArrayInputStream(renamed.toByteArray()))
				.getUserEntry(ServerSetting.DE, "BERT", "userContext", false);
		assertNotNull(bert);
		assertSame(ServerSetting.DE, bert.getServerSetting());
	}

	private static int indexOf(byte[] data, byte[] part) {
		// A mismatch continues the outer loop at the next offset; the bound keeps the compared
		// window inside data. The first occurrence is returned.
		search: for (int i = 0; i + part.length <= data.length; i++) {
			for (int j = 0; j < part.length; j++) {
				if (data[i + j] != part[j]) {
					continue search;
				}
			}
			return i;
		}
		// Throws instead of returning -1, so a missing name fails the test rather than corrupting
		// the copy.
		throw new AssertionError("not found");
	}

	@Test
	void passwordsOfLoginsOlderThan28DaysAreForgotten() {
		CookieMap2 map = new CookieMap2();
		UserContext old = new UserContext("Old", "pw1", ServerSetting.DE);
		// 29 and 27 days lie on either side of the 28-day limit.
		old.setLastLogin(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(29));
		UserContext recent = new UserContext("Recent", "pw2", ServerSetting.DE);
		recent.setLastLogin(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(27));
		map.putUserEntry(ServerSetting.DE, "old", "userContext", old);
		map.putUserEntry(ServerSetting.DE, "recent", "userContext", recent);

		map.removeAllInvalidPasswordHashes();

		assertNull(((UserContext) map.getUserEntry(ServerSetting.DE, "old", "userContext", false)).getPassword());
		assertEquals("pw2", ((UserContext) map.getUserEntry(ServerSetting.DE, "recent", "userContext", false)).getPassword());
	}

	@Test
	void serverIsIdentifiedAndPointedWhereTheClientWasStarted() {
		// The server is chosen by host and port; the chat host then reports the address given.
		ServerSetting setting = ServerSetting.identify("127.0.0.1", new int[] { 2710 });
		assertSame(ServerSetting.DE, setting);
		assertEquals("127.0.0.1", setting.getChatHost());
		assertSame(setting, ServerSetting.getById(setting.getId()));
		// An unknown id gives null.
		assertNull(ServerSetting.getById(4711));
		// A system property named after the server overrides the GraphQL URL; it is cleared in
		// finally so later tests see the default.
		System.setProperty("serversetting.DE.graphQlUrl", "http://127.0.0.1:8080/graphql");
		try {
			assertEquals("http://127.0.0.1:8080/graphql", setting.getGraphQlUrl());
		} finally {
			System.clearProperty("serversetting.DE.graphQlUrl");
		}
	}
}
