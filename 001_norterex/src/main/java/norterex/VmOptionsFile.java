package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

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
	 * Reads the low-level properties.
	 */
	@NotNull
	public SystemPropertyStore loadOptions() {
		SystemPropertyStore store = new SystemPropertyStore(propertiesFile);
		store.load();
		return store;
	}
}
