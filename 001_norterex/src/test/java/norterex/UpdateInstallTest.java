package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.math.BigInteger;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipFile;

import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.CleanupMode;
import org.junit.jupiter.api.io.TempDir;
import stubs.update.UpdateStub;

import com.miratra.norterex.WindowTestApp;

/**
 * The update job against the update server's stand-in, which makes its builds from a small
 * installation of build 1 made here: the check finds the newer build, the fetch refuses manifests
 * that do not fit, and downloads and installs one that does into the updates folder, for the
 * bootloader to start next; a build that requires an upgrade of the installation is installed
 * there by the updater that NorteRexUpdater runs. The manifests are verified with the stand-in's key; the fetch asks whether
 * the licence covers the build, which the test answers (it begins behind the licence check).
 */
class UpdateInstallTest {

	@TempDir(cleanup = CleanupMode.NEVER)
	Path dir;
	private Path updates;
	private Path lib;
	private UpdateStub stub;
	private ModPowPair verifier;
	private final List<String> events = new ArrayList<>();

	@BeforeAll
	static void identity() {
		SystemProperties.setPrefix("norterex");
		try {
			GitUser.getAuthorEmail();
		} catch (IllegalStateException notYetSet) {
			// the product identity, as the launcher sets it
			GitUser.setIdentity("NorteRex", "NorteRex", "support@examplesoft.example", "sales@examplesoft.example", "examplesoft");
		}
	}

	@BeforeEach
	void installBuildOne() throws IOException {
		updates = dir.resolve("updates");
		System.setProperty("smartboot.sourceDirectory", updates.toString());
		lib = Files.createDirectories(dir.resolve("install/lib"));
		jar(lib.resolve("bootloader.jar"), "bootloader/properties", "smartboot.majorVersion=25.1\nsmartboot.mainClass=com.miratra.norterex.NorteRex\n",
				"bootloader/build", "buildNumber=1\nbuildDate=2026-12-01\n");
		jar(lib.resolve("norterex.jar"), "norterex/build", "buildNumber=1\nbuildDate=2026-12-01\n");
		System.setProperty("smartboot.classSource", lib.resolve("norterex.jar").toString());
		stub = UpdateStub.start(0, dir.resolve("server"));
		BigInteger[] key = stub.getVerifyKey();
		verifier = new ModPowPair(EncodedNumber.of(key[0]), EncodedNumber.of(key[1]));
	}

	@AfterEach
	void stop() {
		stub.close();
		System.clearProperty("smartboot.sourceDirectory");
		System.clearProperty("smartboot.classSource");
	}

	@Test
	void checkFindsTheNewerBuildAndSchedulesItsFetch() throws Exception {
		stub.publish(lib, 1, 1);
		UpdateCheckParams params = params();
		assertNull(check(params));

		stub.publish(lib, 2, 1);
		ReleaseInfo newest = check(params);
		assertEquals(2, newest.getBuildNumber());
		assertEquals("25.1.002", newest.getVersion());
		// the check is recorded, so the next automatic one waits
		assertTrue(params.getSettings().isRecentlyChecked(NorteRexBuild.getInstance()));

		manager().scheduleFetch(newest.getSignature());
		List<String> schedule = Files.readAllLines(updates.resolve("25.1/schedule"));
		assertEquals(stub.getBuildUrl(2) + "-gen", schedule.getFirst());
		assertTrue(Long.parseLong(schedule.get(1)) <= System.currentTimeMillis());
	}

	@Test
	void fetchRefusesManifestsThatDoNotFitAndInstallsNothing() throws Exception {
		stub.publish(lib, 2, 1);
		Path manifest = dir.resolve("server/build-2");
		Files.writeString(manifest, Files.readString(manifest).replace("minRequiredBuild=1", "minRequiredBuild=0"));
		UpdateManager manager = manager();
		manager.scheduleFetch(check(params()).getSignature());
		assertFalse(manager.startFetch(true, false, opener(), recorder(), null));
		assertEquals(List.of("issue FETCH_INITIALIZATION_FAILED Details: Digests don't match."), events);

		// the installed build itself: refused before the licence is asked
		events.clear();
		stub.publish(lib, 1, 1);
		manager.scheduleFetch(new ResourceInfo(URI.create(stub.getBuildUrl(1)).toURL(), 0));
		assertFalse(manager.startFetch(true, false, opener(), recorder(), null));
		assertEquals(List.of("issue LOCAL_BUILD_IDENTICAL The local build (1) is identical to the latest update (1)."), events);

		try (var left = Files.list(updates.resolve("25.1"))) {
			assertEquals(List.of(), left.toList());
		}
		try (var left = Files.list(updates.resolve("repo"))) {
			assertEquals(List.of(), left.toList());
		}
	}

	@Test
	void fetchDownloadsAndInstallsTheBuildThatTheBootloaderStartsNext() throws Exception {
		stub.publish(lib, 2, 1);
		UpdateManager manager = manager();
		manager.scheduleFetch(check(params()).getSignature());
		assertTrue(manager.startFetch(true, false, opener(), recorder(), null));
		assertEquals("covered 25.1", events.getFirst());
		assertEquals("available 25.1.002 25.1 2 false", events.getLast());

		// what the bootloader starts next: the current build's control file names its main class and jars
		Path versionRoot = updates.resolve("25.1");
		assertEquals(2, BootloaderHelper.readCurrentVersion(versionRoot));
		Pair next = BootloaderHelper.readConfiguration(BootloaderHelper.getControlFile(versionRoot, 2), updates.resolve("repo"), new Properties());
		assertEquals("com.miratra.norterex.NorteRex", next.first);
		List<Path> classPath = (List<Path>) next.second;
		assertEquals(1, classPath.size());
		assertTrue(buildResource(classPath.getFirst(), "norterex/build").startsWith("buildNumber=2\n"));
	}

	@Test
	void restartScriptStartsTheFetchedBuildWithAJavaThatLoadsIt() throws Exception {
		stub.publish(lib, 2, 1);
		UpdateManager manager = manager();
		manager.scheduleFetch(check(params()).getSignature());
		assertTrue(manager.startFetch(true, false, opener(), recorder(), null));

		// the installation's start script and bootloader, run as the restart after the update runs them, with no JAVA_HOME
		// and only the system's java (if any) on the PATH
		Path script = Files.createDirectories(lib.resolveSibling("bin")).resolve("norterex.sh");
		Files.copy(Path.of("src/main/bin/norterex.sh"), script);
		Files.copy(Path.of("../002_bootloader/target/bootloader.jar"), lib.resolve("bootloader.jar"), StandardCopyOption.REPLACE_EXISTING);
		ProcessBuilder restart = new ProcessBuilder("sh", script.toString()).redirectErrorStream(true);
		restart.environment().remove("JAVA_HOME");
		restart.environment().put("PATH", "/usr/bin:/bin");
		restart.environment().put("JAVA_TOOL_OPTIONS", "-Dsmartboot.sourceDirectory=" + updates);
		String out = new String(restart.start().getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(out.contains("[bootloader] currentBuild: 2"), out);
	}

	@Test
	void updaterReplacesTheInstallationWithAFetchedBuildThatRequiresIt() throws Exception {
		Path install = lib.getParent();
		// the installation's checksums file, as the build lays it out
		StringBuilder checksums = new StringBuilder();
		for (String name : List.of("bootloader.jar", "norterex.jar")) {
			checksums.append(BootloaderHelper.computeChecksum(lib.resolve(name))).append("\t/lib/").append(name).append('\n');
		}
		Files.writeString(install.resolve("checksums"), checksums);
		AppInfo.init(NorteRexBuild.getInstance(), Log.getLogger("norterex.update"), "com.miratra.norterex.NorteRexUpdater");

		// twice: the second update reads the checksums file that the first one wrote
		for (int build = 2; build <= 3; build++) {
			stub.publish(lib, build, build);
			UpdateManager manager = manager();
			manager.scheduleFetch(check(params()).getSignature());
			assertTrue(manager.startFetch(true, false, opener(), recorder(), null));
			assertEquals("available 25.1.00" + build + " 25.1 " + build + " true", events.getLast());

			Path updaterDir = Files.createDirectories(dir.resolve("updater-" + build));
			new Updater(install, build, new LockFile(dir.resolve("lock")), updaterDir.resolve("sy-log.txt"), updaterDir, status(), Runnable::run, true)
					.run(ProgressSink.NONE, Flag.NONE);
			assertTrue(Files.exists(updaterDir.resolve("sy-success")));
			assertTrue(buildResource(lib.resolve("norterex.jar"), "norterex/build").startsWith("buildNumber=" + build + "\n"));
			// each file of the replaced installation was known, so no backup of it is left
			try (var left = Files.list(dir)) {
				assertEquals(List.of(), left.filter(path -> path.getFileName().toString().startsWith("install~")).toList());
			}
		}
	}

	@Test
	void currentBuildFallsBackToTheBackupStateFile() throws Exception {
		Path versionRoot = Files.createDirectories(updates.resolve("25.1"));
		Files.writeString(versionRoot.resolve("current"), "not a number\n");
		Files.writeString(versionRoot.resolve("current.bak"), "3\n");

		assertEquals(3, BootloaderHelper.readCurrentVersion(versionRoot));
		assertEquals("3", Files.readString(versionRoot.resolve("current")).trim());
		assertFalse(Files.exists(versionRoot.resolve("current.bak")));
	}

	// ---------------------------------------- helpers ----------------------------------------

	/** A jar of the given entries, each a name followed by its text. */
	static void jar(Path file, String... entries) throws IOException {
		try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(file))) {
			for (int i = 0; i < entries.length; i += 2) {
				jar.putNextEntry(new JarEntry(entries[i]));
				jar.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
			}
		}
	}

	private static String buildResource(Path jar, String entry) throws IOException {
		try (ZipFile zip = new ZipFile(jar.toFile())) {
			return new String(zip.getInputStream(zip.getEntry(entry)).readAllBytes(), StandardCharsets.ISO_8859_1);
		}
	}

	@Test
	void checkForNewVersionShowsItsTitleAndTheNewerBuildInItsDialog() throws Exception {
		stub.publish(lib, 2, 1);
		WindowTestApp app = WindowTestApp.get();
		DialogFrame frame = app.open(GitOpsFixture.repo(dir, "repo"));
		// Help > Check for New Version, as CheckForNewVersionAction runs it, with the stand-in's answer
		new UpdateChecker(app.context.getUpdateChecker().licensePolicy, params(app.executor), null, stub.getBuildUrl(2)).checkForUpdates(opener(), frame.getShellScope());
		Shell dialog = app.dialog("Check for New Version");
		// the main message, then the details
		assertEquals(List.of("Version 25.1.002, build #2 is available.", "A new version of NorteRex is available."),
				HostingAccountsWindowTest.find(dialog, Label.class, l -> !l.getText().isEmpty()).stream().map(Label::getText).toList());
		dialog.dispose();
	}

	/** The newest build that the update check finds, or null. */
	private @Nullable ReleaseInfo check(UpdateCheckParams params) {
		List<ReleaseInfo> found = new ArrayList<>();
		new UpdateCheck(false, ProxyConnector.defaultTimeouts, opener(), Map.of(), params, null) {
			@Override
			protected void notifyResult(URL url, @Nullable ReleaseInfo newest, @Nullable ReleaseDescriptor major, @Nullable List updates, @Nullable IOException err) {
				assertNull(err);
				found.add(newest);
			}
		}.run();
		return found.getFirst();
	}

	private UpdateManager manager() {
		return new UpdateManager(NorteRexBuild.getInstance(), Runnable::run, verifier);
	}

	private static UrlOpener opener() {
		return new DefaultUrlOpener(new ProxySettings(SettingsSection.create(), ProxySyncFactory.create()), (ShellScope) null);
	}

	private UpdateCheckParams params() throws IOException {
		return params(Runnable::run);
	}

	private UpdateCheckParams params(Executor executor) throws IOException {
		return new UpdateCheckParams(URI.create(stub.getCheckUrl()).toURL(), NorteRexBuild.getInstance(), "nonCommercial", Set.of("update-check-v2"),
				null, "NorteRex", new UpdateSettings(SettingsSection.create(), Announcements.all),
				new ProxySettings(SettingsSection.create(), ProxySyncFactory.create()), "checking", verifier, executor);
	}

	/** The updater's steps; a problem fails the test. */
	private static UpdateStatus status() {
		return new UpdateStatus() {
			@Override
			public void updateStarted() {
			}

			@Override
			public void buildingStarted() {
			}

			@Override
			public void verifyingStarted() {
			}

			@Override
			public void activatingStarted() {
			}

			@Override
			public void activationFinished() {
			}

			@Override
			public void cleanupStarted() {
			}

			@Override
			public void askRetry(@NotNull String summary, @NotNull String question) {
				throw new AssertionError(summary + " " + question);
			}

			@Override
			public void showWarning(@NotNull String summary, @NotNull String details) {
				throw new AssertionError(summary + " " + details);
			}

			@Override
			public void showError(@NotNull String summary, @NotNull String details) {
				throw new AssertionError(summary + " " + details);
			}
		};
	}

	/**
	 * Records what the fetch reports; it answers that the licence covers the build and allows an
	 * upgrade of the installation.
	 */
	private UpdateCheckListener recorder() {
		return new UpdateCheckListener() {
			@Override
			public boolean isEnabled() {
				events.add("upgradable");
				return true;
			}

			@Override
			public boolean isCheckDue(@NotNull String fullVersion, @NotNull Date checkDate) {
				events.add("covered " + fullVersion);
				return true;
			}

			@Override
			public void notifyBuild(@NotNull String version, int buildNumber) {
				events.add("build " + version + " " + buildNumber);
			}

			@Override
			public void notifyProgress(@NotNull String message, int value, int maximum) {
				events.add("progress " + message);
			}

			@Override
			public void notifyUpdateAvailable(@NotNull String version, @NotNull String description, int buildNumber, boolean isSnapshot) {
				events.add("available " + version + " " + description + " " + buildNumber + " " + isSnapshot);
			}

			@Override
			public void notifyIssue(@NotNull UpdateIssue issue, @NotNull String preferenceKey, @NotNull String details) {
				events.add("issue " + issue + " " + details);
			}

			@Override
			public void notifyVersionUpgradeRequired(@NotNull String currentVersion, @NotNull String requiredVersion, int buildNumber) {
				events.add("upgrade " + requiredVersion);
			}
		};
	}
}
