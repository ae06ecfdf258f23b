package com.miratra.norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The launcher's command-line jobs that need no window, each run as its own process as a user
 * starts it, with its settings in a temporary home and the real git executable.
 */
class LauncherCommandLineTest {

	@TempDir
	Path dir;
	private Path home;
	private Path repo;

	@BeforeEach
	void createRepository() throws Exception {
		home = dir.resolve("home");
		// The launcher reads its settings from this versioned folder under user.home;
		// addedToolIsStoredInTheSettings reads the same path.
		Path settings = Files.createDirectories(home.resolve(".config/norterex/25.1"));
		// Pins the launcher to the git found on PATH, so it sees the same repository format as the
		// helper commands here.
		Files.writeString(settings.resolve("preferences.yml"), "git:\n  executable: " + findGit() + "\n");

		// An empty file; only its location matters, as the class source passed in launch.
		Files.createFile(Files.createDirectories(dir.resolve("install/lib")).resolve("norterex.jar"));

		repo = Files.createDirectories(dir.resolve("repo"));
		git("init", "-q");
		Files.writeString(repo.resolve("a.txt"), "a\n");
		Files.writeString(repo.resolve("b.txt"), "b\n");
		Files.createDirectories(repo.resolve("sub"));
		Files.writeString(repo.resolve("sub/c.txt"), "c\n");
		git("add", ".");
		// The identity is passed with -c, so the commit works without any global Git
		// configuration.
		git("-c", "user.name=T", "-c", "user.email=t@t", "commit", "-q", "-m", "init");
	}

	@Test
	void statusListsModifiedStagedAndUntrackedFiles() throws Exception {
		Files.writeString(repo.resolve("a.txt"), "a changed\n");
		Files.writeString(repo.resolve("s.txt"), "staged\n");
		git("add", "s.txt");
		Files.writeString(repo.resolve("u.txt"), "untracked\n");

		List<String> lines = statusLines(launch("--status", repo.toString()));

		// The expected lines are sorted too, because statusLines sorts the output.
		assertEquals(List.of("  = A   /s.txt", "  ?     /u.txt", "  M     /a.txt").stream().sorted().toList(), lines);
	}

	@Test
	void statusShowsModeOnlyChangesAndSkipsSkipWorktreeFiles() throws Exception {
		// A mode-only change. setPosixFilePermissions throws UnsupportedOperationException on a
		// file system without POSIX permissions.
		Files.setPosixFilePermissions(repo.resolve("a.txt"), PosixFilePermissions.fromString("rwxr-xr-x"));
		git("update-index", "--skip-worktree", "b.txt");

		List<String> lines = statusLines(launch("--status", repo.toString()));

		// git status: " M a.txt"; b.txt is not looked at, so the program shows it as skipped
		assertEquals(List.of("  /     /b.txt", "  M     /a.txt").stream().sorted().toList(), lines);
	}

	@Test
	void listIndexShowsTheEntriesOfGitsIndexInVersions2And4() throws Exception {
		Files.writeString(repo.resolve("sub/c.txt"), "c staged\n");
		git("add", "sub/c.txt");
		List<String> expected = new ArrayList<>();
		// ls-files -s gives the expected mode, id, stage and path, with a tab before the path.
		for (String line : git("ls-files", "-s").lines().toList()) {
			// "<mode> <id> <stage>\t<path>"
			expected.add(line.replace('\t', ' '));
		}
		// The file's modification day, formatted in this JVM's default time zone, checked against
		// the listed mtime date column.
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(Files.getLastModifiedTime(repo.resolve("sub/c.txt")).toMillis()));

		for (String version : List.of("2", "4")) {
			// Rewrites the index in each format; the listing must match the same expected lines
			// both times.
			git("update-index", "--index-version", version);
			List<String> listed = new ArrayList<>();
			for (String line : launch("--list-index", repo.toString()).lines().filter(l -> !l.isBlank()).toList()) {
				// mode, id, blob size, stage, index size, mtime date and time, name
				String[] columns = line.trim().split("\\s+");
				// Keeps mode, id, stage and name. The sizes and times have no counterpart in
				// ls-files -s.
				listed.add(columns[0] + " " + columns[1] + " " + columns[3] + " " + columns[columns.length - 1]);
				if (columns[columns.length - 1].equals("sub/c.txt")) {
					// columns[5] is the mtime date column.
					assertEquals(day, columns[5], line);
				}
			}
			assertEquals(expected, listed, "index version " + version);
		}
	}

	@Test
	void addedToolIsStoredInTheSettings() throws Exception {
		launch("--add-tool", "type=merge", "command=/usr/bin/kdiff3", "parameters=${baseFile} ${leftFile}");

		String preferences = Files.readString(home.resolve(".config/norterex/25.1/preferences.yml"));
		assertTrue(preferences.contains("command: /usr/bin/kdiff3"), preferences);
	}

	// ---------------------------------------- helpers ----------------------------------------

	/**
	 * The status lines, sorted: the scan reports files in no fixed order.
	 */
	private static List<String> statusLines(String output) {
		// Status entries begin with two spaces; every other output line is dropped.
		return output.lines().filter(line -> line.startsWith("  ")).sorted().toList();
	}

	/**
	 * Runs the program's main class in its own process and returns what it printed.
	 */
	private String launch(String... args) throws Exception {
		List<String> command = new ArrayList<>(List.of(
				Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-Duser.home=" + home,
				// the installation the classes belong to, as bootloader.jar's folder would be
				"-Dsmartboot.classSource=" + dir.resolve("install/lib/norterex.jar"),
				"-cp", System.getProperty("java.class.path"),
				NorteRex.class.getName()));
		command.addAll(Arrays.asList(args));
		// stderr goes to a file so that its text becomes the failure message when the exit code is
		// not 0.
		ProcessBuilder builder = new ProcessBuilder(command).directory(dir.toFile())
				.redirectError(dir.resolve("stderr.txt").toFile());
		// Removed so the launcher finds its configuration under the user.home set above, not in
		// the caller's XDG folders.
		builder.environment().remove("XDG_CONFIG_HOME");
		builder.environment().remove("XDG_DATA_HOME");
		Process process = builder.start();
		// All output is read before waiting, so a full pipe cannot block the child while the test
		// waits for it.
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, process.exitValue(), Files.readString(dir.resolve("stderr.txt")));
		return output;
	}

	private String git(String... args) throws IOException, InterruptedException {
		List<String> command = new ArrayList<>(List.of(findGit()));
		command.addAll(Arrays.asList(args));
		Process process = new ProcessBuilder(command).directory(repo.toFile()).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, process.waitFor(), output);
		return output;
	}

	private static String findGit() {
		// The first executable named git on PATH wins.
		for (String part : System.getenv("PATH").split(File.pathSeparator)) {
			Path candidate = Path.of(part, "git");
			if (Files.isExecutable(candidate)) {
				return candidate.toString();
			}
		}
		throw new AssertionError("git not found");
	}
}
