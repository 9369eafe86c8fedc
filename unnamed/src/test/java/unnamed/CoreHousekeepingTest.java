/*
 * Before each test, user.home is pointed at a JUnit temp directory that holds a Desktop folder,
 * and it is restored afterwards, so DesktopLinkMaker writes its shortcuts there. Other tests cover
 * which names TempFileCollector gathers, a zip resource pack loaded into ImageLoader.resources
 * through AppContext2, and SoundClip playing with missing or unreadable bytes.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Desktop shortcuts, the temp-file rules of the clean-up, the resource pack and sound placeholders. */
class CoreHousekeepingTest {
	@TempDir
	Path home;
	private String oldHome;

	@BeforeEach
	void pointHomeHere() throws Exception {
		oldHome = System.getProperty("user.home");
		// user.home is JVM-wide, so it is put back in restoreHome after every test.
		System.setProperty("user.home", home.toString());
		Files.createDirectories(home.resolve("Desktop"));
	}

	@AfterEach
	void restoreHome() {
		System.setProperty("user.home", oldHome);
	}

	@Test
	void channelShortcutIsWrittenOnceUnderACleanName() throws Exception {
		DesktopLinkMaker maker = new DesktopLinkMaker();
		// "/Flirt:2" becomes the file name part "Flirt_2": the leading slash goes and the colon
		// turns into an underscore.
		assertTrue(maker.createChannelDesktopLink("Anna", "", "127.0.0.1", 2710, "/Flirt:2"));
		File link = home.resolve("Desktop").resolve("Anna in Flirt_2.lnk").toFile();
		assertTrue(link.isFile());
		assertTrue(link.length() > 0);
		long written = link.lastModified();
		// Back-dated by 100 seconds, so any rewrite would show as a changed lastModified.
		link.setLastModified(written - 100_000);
		// an existing shortcut counts as done and is left as it is
		assertTrue(maker.createChannelDesktopLink("Anna", "", "127.0.0.1", 2710, "/Flirt:2"));
		assertEquals(written - 100_000, link.lastModified());
	}

	@Test
	void loginShortcutIsSeenByTheExistenceCheck() {
		DesktopLinkMaker maker = new DesktopLinkMaker();
		// The existence check must be false before any shortcut is made, so the true at 518 comes
		// from the creation.
		assertFalse(maker.desktopLinkExists("Bert"));
		assertTrue(maker.createDesktopLink("Bert", "", "127.0.0.1", 2710, null));
		assertTrue(maker.desktopLinkExists("Bert"));
	}

	@Test
	void tempCleanupTakesOnlyLeftovers() throws Exception {
		Path tmp = home.resolve("tmp");
		Files.createDirectories(tmp);
		File font = Files.createFile(tmp.resolve("+~JF1234.tmp")).toFile();
		File cache = Files.createFile(tmp.resolve("imageio5678.tmp")).toFile();
		File engine = Files.createDirectories(tmp.resolve("jxbrowser-chromium-1")).toFile();
		File other = Files.createFile(tmp.resolve("notes.tmp")).toFile();
		File install = Files.createDirectories(tmp.resolve("jxbrowser")).toFile();
		Set<File> found = new HashSet<>();
		for (File f : tmp.toFile().listFiles()) {
			// scanFiles is called once per top-level entry; the "+~JF" and "imageio" temp files
			// and the jxbrowser-chromium folder are expected, while notes.tmp and the plain
			// jxbrowser folder are not.
			new TempFileCollector().scanFiles(f, found);
		}
		assertEquals(Set.of(font, cache, engine), found);
		assertFalse(found.contains(other) || found.contains(install));
	}

	@Test
	void resourcePackComesFirstAndSettingsOfANameAreStripped() throws Exception {
		ByteArrayOutputStream pack = new ByteArrayOutputStream();
		// The pack holds a folder entry and one two-byte file; closing the stream finishes the zip
		// before it is read.
		try (ZipOutputStream zip = new ZipOutputStream(pack)) {
			zip.putNextEntry(new ZipEntry("packrule/"));
			zip.putNextEntry(new ZipEntry("packrule/star.png"));
			zip.write(new byte[] { 7, 8 });
		}
		AppContext2.loadResources(new ByteArrayInputStream(pack.toByteArray()));
		AppContext2 ctx = new AppContext2("localhost", 1);
		// The "...recolor_FF0000" settings and the "?v=2" query are both stripped to find
		// "packrule/star.png".
		assertArrayEquals(new byte[] { 7, 8 }, ctx.loadBytes("packrule/star...recolor_FF0000.png"));
		assertArrayEquals(new byte[] { 7, 8 }, ctx.loadBytes("packrule/star.png?v=2"));
		// a folder of the pack is no resource
		assertFalse(ImageLoader.resources.containsKey("packrule/"));
	}

	@Test
	void missingOrBrokenSoundIsASilentPlaceholder() {
		// Both a null clip and three bytes that are not a sound must allow play, loop and stop
		// without throwing.
		for (SoundClip clip : new SoundClip[] { new SoundClip(null), new SoundClip(new byte[] { 1, 2, 3 }) }) {
			assertDoesNotThrow(() -> {
				clip.play();
				clip.loop();
				clip.stop();
			});
		}
	}
}
