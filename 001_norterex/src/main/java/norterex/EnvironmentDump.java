package norterex;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

import org.jetbrains.annotations.NotNull;

/**
 * Writes the process environment to a log at a given level, one entry a line.
 */
final class EnvironmentDump {
	private EnvironmentDump() {
	}

	/**
	 * Logs the system properties sorted by name as "name=value".
	 */
	static void logSystemProperties(@NotNull Logger2 log, @NotNull LogLevel level) {
		// Property values are written unmasked.
		LogUtils.logMap(System.getProperties(), log, level);
	}

	/**
	 * Logs the environment variables sorted by name as "name=value".
	 */
	static void logEnvironmentVariables(@NotNull Logger2 log, @NotNull LogLevel level) {
		LogUtils.logMap(System.getenv(), log, level);
	}

	/**
	 * Logs the class loader and its parents, each with the URLs it loads from where it tells them.
	 */
	static void logClassLoader(@NotNull ClassLoader classLoader, @NotNull Logger2 log, @NotNull LogLevel level) {
		// Stops after the loader whose parent is null.
		for (ClassLoader loader = classLoader; loader != null; loader = loader.getParent()) {
			level.log(log, "class loader: " + loader);
			// Only URLClassLoader instances list their URLs; other loaders are logged by name
			// alone.
			if (loader instanceof URLClassLoader urlClassLoader) {
				for (URL url : urlClassLoader.getURLs()) {
					level.log(log, "  " + url);
				}
			}
		}
	}

	/**
	 * Logs the entries of the class path the process was started with.
	 */
	static void logClasspath(@NotNull Logger2 log, @NotNull LogLevel level) {
		// Without a java.class.path property, one empty entry is logged.
		for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
			level.log(log, "class path: " + entry);
		}
	}
}
