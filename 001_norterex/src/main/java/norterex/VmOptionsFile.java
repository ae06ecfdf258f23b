package norterex;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.Properties;

import com.miratra.core.prop.ConfigProperty;

import org.jetbrains.annotations.NotNull;

/**
 * The low-level properties file and the VM options file in the settings directory.
 */
public final class VmOptionsFile {
	@NotNull
	private final Path propertiesFile;
	@NotNull
	private final Path vmOptionsFile;

	public VmOptionsFile(@NotNull AppPaths appPaths, @NotNull String propertiesFileName, @NotNull String vmOptionsFileName) {
		// Both files are in the settings directory; the caller chooses their names.
		this.propertiesFile = appPaths.getSettingsPath().resolve(propertiesFileName);
		this.vmOptionsFile = appPaths.getSettingsPath().resolve(vmOptionsFileName);
	}

	/**
	 * The VM options file.
	 */
	@NotNull
	public Path getPath() {
		return vmOptionsFile;
	}

	/**
	 * Removes the VM options file; a missing file is fine, other failures are logged.
	 */
	public void delete() {
		try {
			Files.deleteIfExists(vmOptionsFile);
		} catch (IOException e) {
			Log.getLogger("startup").warn("Could not delete " + vmOptionsFile + ": " + e.getMessage());
		}
	}

	/**
	 * Reads the low-level properties: the saved ones become the store's values and JVM properties
	 * (a property given on the command line keeps its value), then the bundled table is read, so
	 * its properties start from the saved values. The store is created first, so the saved values
	 * do not count as set on the command line and are written back by save().
	 */
	@NotNull
	public SystemPropertyStore loadOptions() {
		SystemPropertyStore store = new SystemPropertyStore(propertiesFile);
		Properties saved = new Properties();
		// A missing file leaves saved empty. On an unreadable file or a malformed escape, the
		// error is logged and whatever was read before it is used.
		try (Reader reader = Files.newBufferedReader(propertiesFile)) {
			saved.load(reader);
		} catch (NoSuchFileException e) {
			// nothing saved yet
		} catch (IOException | IllegalArgumentException e) {
			Log.getLogger("startup").warn("Could not read " + propertiesFile + ": " + e.getMessage());
		}
		for (String key : saved.stringPropertyNames()) {
			store.setValue(key, saved.getProperty(key));
			// putIfAbsent keeps a value that was given with -D on the command line.
			System.getProperties().putIfAbsent(key, saved.getProperty(key));
		}
		// Cleared after the JVM properties changed, so config properties read the saved values.
		ConfigProperty.resetCache();
		store.load();
		return store;
	}
}
