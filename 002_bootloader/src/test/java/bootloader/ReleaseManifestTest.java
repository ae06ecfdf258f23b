package bootloader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ReleaseManifestTest {
	private static final String HEADER = """
			HEADER
			build=2
			minRequiredBuild=1
			versionName=1.0.2
			majorName=1
			majorDate=2026-12-01
			sourceRootUrl=https://updates.example.invalid/files
			executable32bit=norterex32
			executable64bit=norterex64
			CONTENT
			""";

	private static ReleaseManifest read(String text) throws IOException {
		return ReleaseManifest.read(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	void readsEntriesOfHeaderAndLegacyManifests() throws IOException {
		// Entry fields are name, type, directory, key and an optional size. An empty directory
		// leaves the physical name null. The final line "digest" closes each manifest here.
		ReleaseManifest manifest = read(HEADER + "norterex.jar\tf\tab12\tlib/norterex.jar\t42\nreadme.txt\tf\t\treadme.txt\ndigest\n");
		ManifestEntry jar = manifest.getEntry(EntryKey.parse("lib/norterex.jar"));
		assertNotNull(jar);
		assertEquals("ab12.norterex.jar", jar.getPhysicalName());
		assertNull(manifest.getEntry(EntryKey.parse("readme.txt")).getPhysicalName());
		assertNull(manifest.getEntry(EntryKey.parse("lib/other.jar")));

		// A legacy manifest has eight bare header lines, without the HEADER and CONTENT markers.
		ReleaseManifest legacy = read("2\n1\n1.0.2\n1\n2026-12-01\nhttps://updates.example.invalid/\nx32\nx64\nbootloader.jar\tx\tcd34\tlib/bootloader.jar\ndigest\n");
		assertEquals("cd34.bootloader.jar", legacy.getEntry(EntryKey.parse("lib/bootloader.jar")).getPhysicalName());
	}

	@Test
	void rejectsBadHeadersAndEntryLines() {
		// A header without CONTENT fails.
		assertTrue(assertThrows(IOException.class, () -> read("HEADER\n")).getMessage().contains("Invalid header"));
		// A legacy header with too few lines fails.
		assertTrue(assertThrows(IOException.class, () -> read("2\n1\n1.0\ndigest\n")).getMessage().contains("Invalid header"));
		// A header line without '=' fails.
		assertTrue(assertThrows(IOException.class, () -> read("HEADER\nbuild 2\nCONTENT\ndigest\n")).getMessage().contains("Invalid header line"));
		// Non-number values and missing keys are reported under the key's name.
		assertTrue(assertThrows(IOException.class, () -> read(HEADER.replace("build=2", "build=two") + "digest\n")).getMessage().contains("'build'"));
		assertTrue(assertThrows(IOException.class, () -> read(HEADER.replace("versionName=1.0.2\n", "") + "digest\n")).getMessage().contains("'versionName'"));
		// An unknown type, too few fields or a non-number size is rejected.
		assertTrue(assertThrows(IOException.class, () -> read(HEADER + "a.jar\tq\tab\tlib/a.jar\ndigest\n")).getMessage().contains("Invalid line"));
		assertTrue(assertThrows(IOException.class, () -> read(HEADER + "a.jar\tf\tab\ndigest\n")).getMessage().contains("Invalid line"));
		assertTrue(assertThrows(IOException.class, () -> read(HEADER + "a.jar\tf\tab\tlib/a.jar\tbig\ndigest\n")).getMessage().contains("wrong file size"));
	}
}
