package norterex;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;

/**
 * Writes maps and class paths to a log, one entry a line.
 */
public final class LogUtils {
	private LogUtils() {
	}

	/**
	 * Logs the entries sorted by key as "key=value".
	 */
	public static void logMap(@NotNull Map map, @NotNull Logger2 logger, @NotNull LogLevel level) {
		// The TreeMap copy sorts by natural key order, so keys must be non-null and mutually
		// Comparable or the copy throws.
		for (Map.Entry entry : (Iterable<Map.Entry>) new TreeMap(map).entrySet()) {
			level.log(logger, entry.getKey() + "=" + entry.getValue());
		}
	}

	/**
	 * Logs the entries of the class path the class loader was started with.
	 */
	public static void logClassPath(@NotNull ClassLoader classLoader, @NotNull Logger2 logger) {
		if (classLoader instanceof URLClassLoader) {
			for (URL url : ((URLClassLoader) classLoader).getURLs()) {
				logger.info("class path: " + url);
			}
			return;
		}
		// For loaders that are not URLClassLoader. An empty property still logs one empty entry,
		// because splitting "" yields [""].
		for (String entry : System.getProperty("java.class.path", "").split(java.io.File.pathSeparator)) {
			logger.info("class path: " + entry);
		}
	}
}
