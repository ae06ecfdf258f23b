package com.miratra;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

class QBootLoaderTest {
	/**
	 * These are static because the launched main is static and the test reads them afterwards.
	 */
	static String[] launchedWith;
	static String classSource;

	public static class LaunchedMain {
		public static void main(String[] args) {
			launchedWith = args;
			classSource = System.getProperty("smartboot.classSource");
		}
	}

	/**
	 * The properties are cleared so later tests are not sent to this temporary folder.
	 */
	@AfterEach
	void clearProperties() {
		System.clearProperty("smartboot.sourceDirectory");
		System.clearProperty("smartboot.classSource");
	}

	@Test
	void launchesTheMainClassOfTheInstalledBuild(@TempDir Path updates) throws IOException {
		Path repo = Files.createDirectories(updates.resolve("repo"));
		// The name is directory "ab12" plus "." plus "bootloader-config.jar", as the manifest's
		// entry line gives.
		try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(repo.resolve("ab12.bootloader-config.jar")))) {
			jar.putNextEntry(new JarEntry("bootloader/config"));
			jar.write((LaunchedMain.class.getName() + "\n").getBytes(StandardCharsets.UTF_8));
		}

		Path versionRoot = Files.createDirectories(updates.resolve("25.1"));
		// The state file names build 5, so the manifest read is "control-5".
		Files.writeString(versionRoot.resolve("current"), "5\n");
		try (OutputStream out = Files.newOutputStream(versionRoot.resolve("control-5"))) {
			// The config has only a main class line, so the build adds no lib jars.
			out.write(("HEADER\nbuild=5\nminRequiredBuild=1\nversionName=25.1.005\nmajorName=25.1\nmajorDate=2026-12-01\n"
					+ "sourceRootUrl=https://updates.example.invalid/\nexecutable32bit=x32\nexecutable64bit=x64\nCONTENT\n"
					+ "bootloader-config.jar\tf\tab12\tlib/bootloader-config.jar\ndigest\n").getBytes(StandardCharsets.UTF_8));
		}

		// This points the updates root at the temporary folder instead of the per-user data
		// folder.
		System.setProperty("smartboot.sourceDirectory", updates.toString());
		QBootLoader.main(new String[]{"--open", "repo"});

		// The arguments reach the launched main unchanged.
		assertArrayEquals(new String[]{"--open", "repo"}, launchedWith);
		// the build from the repository finds the installation through the bootloader's own jar
		assertEquals(Path.of(URI.create(QBootLoader.class.getProtectionDomain().getCodeSource().getLocation().toString())).toString(), classSource);
	}
}
