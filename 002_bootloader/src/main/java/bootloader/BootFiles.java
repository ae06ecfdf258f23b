package bootloader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The files that the bootloader reads before the application's class path exists: its own resources, the
 * per-user update folders with the state file that names the current build, and the release manifests of the
 * installed builds.
 */
public class BootFiles {
	/**
	 * The manifest key of the jar that carries the resource bootloader/config with the main class
	 * and the lib jars.
	 */
	private static final String CONFIG_JAR = "lib/bootloader-config.jar";
	private static final String DEFAULT_MAIN_CLASS = "com.miratra.norterex.NorteRex";

	/**
	 * The bootloader's own properties, from the resource /bootloader/properties; empty when it is missing.
	 */
	public static @NotNull Properties loadProperties() {
		Properties properties = new Properties();
		// The name starts with '/', so it is looked up from the class path root, not from the
		// bootloader package.
		try (InputStream in = BootFiles.class.getResourceAsStream("/bootloader/properties")) {
			if (in != null) {
				properties.load(in);
			}
		} catch (IOException e) {
			// A read failure is only printed; the bootloader goes on with whatever properties were
			// loaded.
			e.printStackTrace();
		}
		return properties;
	}

	public static void initLog() {
		log("bootloader started " + new Date() + ", java " + System.getProperty("java.version") + " at " + System.getProperty("java.home"));
	}

	public static void log(@NotNull String message) {
		System.out.println("[bootloader] " + message);
	}

	public static @NotNull Resource readResource(@NotNull String name) {
		return new Resource(name);
	}

	/**
	 * The folder of one major version under the updates folder; it holds the state file and the manifests of the
	 * builds installed there.
	 */
	public static @NotNull Path getVersionRoot(@NotNull String productKey, @NotNull String productCompany, @NotNull String majorVersion) {
		return getUpdatesRoot(productKey, productCompany).resolve(majorVersion);
	}

	/**
	 * The folder that holds the files of all installed builds under their physical names.
	 */
	public static @NotNull Path getRepoRoot(@NotNull String productKey, @NotNull String productCompany) {
		return getUpdatesRoot(productKey, productCompany).resolve("repo");
	}

	public static @NotNull Path getStateFile(@NotNull Path versionRoot) {
		return versionRoot.resolve("current");
	}

	public static @NotNull Path getStateBackupFile(@NotNull Path versionRoot) {
		return versionRoot.resolve("current.bak");
	}

	/**
	 * The release manifest of an installed build.
	 */
	public static @NotNull Path getBuildRoot(@NotNull Path versionRoot, int build) {
		// This is a file, not a folder: build 5 gives "control-5" in the version root.
		return versionRoot.resolve("control-" + build);
	}

	/**
	 * The build that the state file names, else the one that its backup names; null when neither exists.
	 */
	public static @Nullable Integer readCurrentBuild(@NotNull Path versionRoot) throws IOException {
		Path stateFile = getStateFile(versionRoot);
		// The backup is tried only when the state file is missing; an empty or unparsable state
		// file throws instead.
		if (!Files.isRegularFile(stateFile)) {
			stateFile = getStateBackupFile(versionRoot);
			if (!Files.isRegularFile(stateFile)) {
				return null;
			}
		}
		try (BufferedReader reader = Files.newBufferedReader(stateFile, StandardCharsets.UTF_8)) {
			String line = reader.readLine();
			if (line == null) {
				throw new IOException("'" + stateFile + "' is empty.");
			}
			// Only the first line counts, and surrounding blanks are allowed: " 5 " gives 5.
			return Integer.parseInt(line.trim());
		} catch (NumberFormatException e) {
			throw new IOException("'" + stateFile + "' holds no build number.", e);
		}
	}

	/**
	 * Reads the build's manifest, then the configuration of its bootloader-config.jar: the main class on the first
	 * line, then one jar of the lib folder a line. Each jar is taken from the repository.
	 */
	public static @NotNull LaunchInfo createLaunchInfo(@NotNull Path buildRoot, @NotNull Path repoRoot, @NotNull Properties properties) throws IOException {
		ReleaseManifest manifest;
		try (InputStream in = Files.newInputStream(buildRoot)) {
			manifest = ReleaseManifest.read(in);
		}

		// A missing entry or repository file throws before smartboot.classSource is set.
		Path configJar = resolveEntry(manifest, CONFIG_JAR, repoRoot);
		String mainClass;
		List<Path> classPath = new ArrayList<>();
		// findResource searches only this jar, so a bootloader/config elsewhere on the class path
		// is never picked up. Closing the loader releases the jar.
		try (URLClassLoader loader = new URLClassLoader(new URL[]{configJar.toUri().toURL()}, null)) {
			URL config = loader.findResource("bootloader/config");
			if (config == null) {
				throw new IOException("Could not find bootloader/config in " + configJar);
			}
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(config.openStream(), StandardCharsets.UTF_8))) {
				mainClass = reader.readLine();
				// A config resource with no lines at all gives null here and fails too.
				if (Strings.isEmpty(mainClass)) {
					throw new IOException("No main class in " + configJar);
				}
				for (String line = reader.readLine(); line != null; line = reader.readLine()) {
					// Blank lines are skipped; "a.jar" is looked up as "lib/a.jar". One missing
					// jar fails the whole launch.
					if (!line.isEmpty()) {
						classPath.add(resolveEntry(manifest, "lib/" + line, repoRoot));
					}
				}
			}
		}
		// the build's jars lie in the repository, so the application finds its installation (BootloaderHelper.getAppRoot)
		// through the class source: this jar in the installation's lib folder
		System.setProperty("smartboot.classSource", getCodeSource().toString());
		return new LaunchInfo(mainClass, classPath);
	}

	/**
	 * The build that came with the installation: the main class from the properties, and the jars in the folder of
	 * the bootloader's jar.
	 */
	public static @NotNull LaunchInfo createDefaultLaunchInfo(@NotNull Properties properties) throws IOException {
		// The smartboot.mainClass property overrides the built-in main class.
		String mainClass = properties.getProperty("smartboot.mainClass", DEFAULT_MAIN_CLASS);
		List<Path> classPath = new ArrayList<>();
		Path source = getCodeSource();
		Path libDir = source.getParent();
		// When run from a class folder rather than a jar, the source is no regular file and the
		// class path stays empty.
		if (Files.isRegularFile(source) && libDir != null) {
			try (Stream<Path> files = Files.list(libDir)) {
				// The suffix test is case-sensitive, so "A.JAR" is left out. The bootloader's own
				// jar is excluded, and sorting gives a fixed order.
				files.filter(file -> file.getFileName().toString().endsWith(".jar") && !file.equals(source))
						.sorted()
						.forEach(classPath::add);
			}
		}
		return new LaunchInfo(mainClass, classPath);
	}

	/**
	 * The SHA-1 of the non-empty lines as a positive number with a fixed leading bit.
	 */
	public static @NotNull Digest computeDigest(@NotNull List<String> lines) throws IOException {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
		for (String line : lines) {
			// Lines are fed without separators, so only their joined text counts: "ab" then "c"
			// digests like "abc".
			if (!line.isEmpty()) {
				digest.update(line.getBytes(StandardCharsets.UTF_8));
			}
		}
		byte[] bytes = digest.digest();
		// Clearing the top bit keeps the BigInteger positive. Setting 0x40 fixes the bit length at
		// 159: a first byte of 0xFF becomes 0x7F, and 0x00 becomes 0x40.
		bytes[0] &= 0x7f;
		bytes[0] |= 0x40;
		return new Digest(new java.math.BigInteger(bytes));
	}

	private static @NotNull Path resolveEntry(@NotNull ReleaseManifest manifest, @NotNull String entry, @NotNull Path repoRoot) throws IOException {
		// The key is normalised, so "lib//a.jar" finds the entry "lib/a.jar".
		ManifestEntry manifestEntry = manifest.getEntry(EntryKey.parse(entry));
		if (manifestEntry == null) {
			throw new IOException("The manifest does not contain entry '" + entry + "'.");
		}
		String physicalName = manifestEntry.getPhysicalName();
		if (physicalName == null) {
			throw new IOException("The manifest entry '" + entry + "' has no repository name.");
		}
		Path file = repoRoot.resolve(physicalName);
		if (!Files.isRegularFile(file)) {
			throw new IOException("Repository at '" + repoRoot + "' does not contain file '" + physicalName + "'.");
		}
		return file;
	}

	/**
	 * The system property smartboot.sourceDirectory if set, else "updates" in the per-user data folder.
	 */
	private static @NotNull Path getUpdatesRoot(@NotNull String productKey, @NotNull String productCompany) {
		String sourceDirectory = System.getProperty("smartboot.sourceDirectory");
		// When this property is set it wins over all OS detection.
		if (sourceDirectory != null) {
			return Paths.get(sourceDirectory);
		}

		String home = System.getProperty("user.home");
		String os = System.getProperty("os.name", "").toLowerCase();
		Path dataRoot;
		// On Windows without APPDATA the code falls through to the XDG branch.
		if (os.startsWith("windows") && System.getenv("APPDATA") != null) {
			dataRoot = Paths.get(System.getenv("APPDATA"), productCompany, productKey);
		} else if (os.startsWith("mac")) {
			dataRoot = Paths.get(home, "Library", "Application Support", productKey);
		} else {
			// as the application's BootloaderHelper: the data home if it is an existing folder, else the config folder
			String dataHome = Strings.emptyToNull(System.getenv("XDG_DATA_HOME"));
			Path dataDir = dataHome != null ? Paths.get(dataHome) : Paths.get(home, ".local", "share");
			String configHome = System.getenv("XDG_CONFIG_HOME");
			Path configDir = configHome == null ? Paths.get(home, ".config") : Paths.get(configHome);
			if (dataDir.isAbsolute() && Files.isDirectory(dataDir)) {
				dataRoot = dataDir.resolve(productKey.toLowerCase());
			} else if (configDir.isAbsolute() && Files.isDirectory(configDir) || configHome == null) {
				dataRoot = configDir.resolve(productKey.toLowerCase());
			} else {
				dataRoot = Paths.get(home, "." + productKey.toLowerCase());
			}
		}
		return dataRoot.resolve("updates");
	}

	private static @NotNull Path getCodeSource() throws IOException {
		try {
			// This is the bootloader's jar, or its class folder when not run from a jar.
			return Paths.get(BootFiles.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		} catch (URISyntaxException e) {
			throw new IOException(e);
		}
	}

	/**
	 * A resource of the bootloader's jar.
	 */
	public static final class Resource {
		private final String name;

		private Resource(@NotNull String name) {
			this.name = name;
		}

		/**
		 * The number that the resource holds: a build resource holds properties, with it as "buildNumber".
		 */
		public int asInt() {
			Properties properties = new Properties();
			try (InputStream in = BootFiles.class.getResourceAsStream(name)) {
				if (in == null) {
					// A missing or unreadable resource ends in an unchecked IllegalStateException.
					throw new IllegalStateException("Missing resource " + name);
				}
				properties.load(in);
			} catch (IOException e) {
				throw new IllegalStateException("Can't read resource " + name, e);
			}
			// A missing buildNumber throws NullPointerException; a non-number throws
			// NumberFormatException.
			return Integer.parseInt(Checks.notNull(properties.getProperty("buildNumber")).trim());
		}
	}
}
