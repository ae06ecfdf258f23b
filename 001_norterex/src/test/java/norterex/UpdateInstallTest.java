package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateCrtKey;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import com.sun.net.httpserver.HttpServer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The update job against a local HTTP server standing in for the update server: the check finds
 * a newer build and schedules its fetch; manifests that do not fit are refused. The fetch itself
 * starts behind the licence question, which no test answers. Manifests are signed with a key made here.
 */
class UpdateInstallTest {

	private static HttpServer server;
	private static final Map<String, byte[]> served = new ConcurrentHashMap<>();
	private static String base;
	private static BigInteger modulus;
	private static BigInteger privateExponent;
	private static ModPowPair verifier;

	@TempDir
	Path dir;
	private Path updates;
	private final List<String> events = new ArrayList<>();

	@BeforeAll
	static void startServer() throws Exception {
		SystemProperties.setPrefix("norterex");
		try {
			GitUser.getAuthorEmail();
		} catch (IllegalStateException notYetSet) {
			// the product identity, as the launcher sets it
			GitUser.setIdentity("NorteRex", "NorteRex", "support@examplesoft.example", "sales@examplesoft.example", "examplesoft");
		}
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		RSAPrivateCrtKey key = (RSAPrivateCrtKey) generator.generateKeyPair().getPrivate();
		modulus = key.getModulus();
		privateExponent = key.getPrivateExponent();
		verifier = new ModPowPair(EncodedNumber.of(modulus), EncodedNumber.of(key.getPublicExponent()));

		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = served.get(exchange.getRequestURI().getPath());
			exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
			if (body != null) {
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterAll
	static void stopServer() {
		server.stop(0);
	}

	@BeforeEach
	void useTempFolders() throws IOException {
		served.clear();
		updates = dir.resolve("updates");
		System.setProperty("smartboot.sourceDirectory", updates.toString());
		// an installation without the new build's files: its jar in lib
		Path installedJar = Files.createDirectories(dir.resolve("install/lib")).resolve("norterex.jar");
		Files.writeString(installedJar, "installed build");
		System.setProperty("smartboot.classSource", installedJar.toString());
	}

	@AfterEach
	void clearProperties() {
		System.clearProperty("smartboot.sourceDirectory");
		System.clearProperty("smartboot.classSource");
	}

	@Test
	void checkFindsTheNewerBuildAndSchedulesItsFetch() throws Exception {
		served.put("/check", ("<updates><product id=\"25.1\"><version><build>2</build><name>25.1.002</name>"
				+ "<update-url>" + base + "/latest-25.1</update-url></version>"
				+ "<version><build>1</build><name>25.1.001</name></version></product>"
				+ "<product id=\"24.1\"><version><build>9</build><name>24.1.009</name></version></product></updates>")
				.getBytes(StandardCharsets.UTF_8));
		List<ReleaseInfo> found = new ArrayList<>();
		UpdateCheckParams params = params(base + "/check");
		new UpdateCheck(false, ProxyConnector.defaultTimeouts, opener(), Map.of(), params, null) {
			@Override
			protected void notifyResult(URL url, @Nullable ReleaseInfo newest, @Nullable ReleaseDescriptor major, @Nullable List updates, @Nullable IOException err) {
				assertNull(err);
				found.add(newest);
			}
		}.run();

		ReleaseInfo newest = found.getFirst();
		assertEquals(2, newest.getBuildNumber());
		assertEquals("25.1.002", newest.getVersion());
		// the check is recorded, so the next automatic one waits
		assertTrue(params.getSettings().isRecentlyChecked(NorteRexBuild.getInstance()));

		new UpdateManager(NorteRexBuild.getInstance(), Runnable::run, verifier).scheduleFetch(newest.getSignature());
		List<String> schedule = Files.readAllLines(updates.resolve("25.1/schedule"));
		assertEquals(base + "/latest-25.1-gen", schedule.getFirst());
		assertTrue(Long.parseLong(schedule.get(1)) <= System.currentTimeMillis());
		assertTrue(Files.isDirectory(updates.resolve("repo")));
	}

	@Test
	void manifestsAreRefusedWhenSignatureOrBuildDoNotFit() throws Exception {
		byte[] manifest = publishBuild(2, "norterex.jar", "build 2");
		String edited = new String(manifest, StandardCharsets.UTF_8).replace("minRequiredBuild=1", "minRequiredBuild=0");
		IOException refused = assertThrows(IOException.class,
				() -> UpdateManifest.readVerified(new ByteArrayInputStream(edited.getBytes(StandardCharsets.UTF_8)), verifier));
		assertEquals("Digests don't match.", refused.getMessage());

		// the installed build itself: refused before any licence question, and the schedule is used up
		publishBuild(1, "norterex.jar", "build 1");
		UpdateManager manager = manager();
		manager.scheduleFetch(new ResourceInfo(URI.create(base + "/latest-25.1").toURL(), 0));
		assertFalse(manager.startFetch(true, false, opener(), recorder(), null));
		assertEquals(List.of("issue LOCAL_BUILD_IDENTICAL"), events);
		assertFalse(Files.exists(updates.resolve("25.1/schedule")));
		assertFalse(Files.exists(updates.resolve("25.1/fetch")));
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

	/**
	 * Serves a signed manifest of the build at /latest-25.1-gen: a bootloader-config.jar naming the
	 * main class and one jar, both in the repository folder of the server.
	 */
	private byte[] publishBuild(int build, String jarName, String jarContent) throws IOException {
		Path work = Files.createDirectories(dir.resolve("build-" + build));
		Path configJar = work.resolve("bootloader-config.jar");
		try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(configJar))) {
			jar.putNextEntry(new JarEntry("bootloader/config"));
			jar.write(("com.miratra.norterex.NorteRex\n" + jarName + "\n").getBytes(StandardCharsets.UTF_8));
		}
		Path appJar = Files.writeString(work.resolve(jarName), jarContent);

		StringBuilder text = new StringBuilder("HEADER\nbuild=" + build + "\nminRequiredBuild=1\nversionName=25.1.00" + build
				+ "\nmajorName=25.1\nmajorDate=2026-12-01\nsourceRootUrl=" + base + "/repo/\nexecutable32bit=norterex\n"
				+ "executable64bit=norterex\ncopyPatterns=\nskipPatterns=\nCONTENT\n");
		for (Path file : List.of(configJar, appJar)) {
			String sha = BootloaderHelper.computeChecksum(file);
			served.put("/repo/b" + build + "." + sha, Files.readAllBytes(file));
			text.append(sha).append("\tf\tb").append(build).append("\tlib/").append(file.getFileName()).append('\t').append(Files.size(file)).append('\n');
		}
		List<String> lines = text.toString().lines().toList();
		BigInteger signature = BootloaderHelper.computeHash(lines).getValue().modPow(privateExponent, modulus);
		byte[] manifest = (text + EncodedNumber.of(signature).toDigits61() + "\n").getBytes(StandardCharsets.UTF_8);
		served.put("/latest-25.1-gen", manifest);
		return manifest;
	}

	private UpdateManager manager() {
		return new UpdateManager(NorteRexBuild.getInstance(), Runnable::run, verifier);
	}

	private static UrlOpener opener() {
		return new DefaultUrlOpener(new ProxySettings(SettingsSection.create(), ProxySyncFactory.create()), (ShellScope) null);
	}

	private static UpdateCheckParams params(String url) throws IOException {
		return new UpdateCheckParams(URI.create(url).toURL(), NorteRexBuild.getInstance(), "nonCommercial", Set.of("update-check-v2"),
				null, "NorteRex", new UpdateSettings(SettingsSection.create(), Announcements.all),
				new ProxySettings(SettingsSection.create(), ProxySyncFactory.create()), "checking", verifier, Runnable::run);
	}

	/**
	 * Records what the fetch reports; a fetch that is resumed asks no licence question, and none is
	 * answered here.
	 */
	private UpdateListener2 recorder() {
		return new UpdateListener2() {
			@Override
			public boolean isEnabled() {
				throw new AssertionError("not asked");
			}

			@Override
			public boolean isCheckDue(@NotNull String fullVersion, @NotNull Date checkDate) {
				throw new AssertionError("licence coverage is not asked here");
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
				events.add("issue " + issue);
			}

			@Override
			public void notifyVersionUpgradeRequired(@NotNull String currentVersion, @NotNull String requiredVersion, int buildNumber) {
				events.add("upgrade " + requiredVersion);
			}
		};
	}
}
