package bootloader;

import java.net.URL;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One line of a release manifest; the file is stored in the repository under its physical name.
 */
public class ManifestEntry {
	private final EntryKey key;
	private final String physicalName;
	private final String name;
	private final URL url;
	private final EntryType type;
	private final long size;

	/**
	 * As the tests show, the physical name joins directory and name with a dot: "ab12" and
	 * "norterex.jar" give "ab12.norterex.jar".
	 */
	public ManifestEntry(@NotNull EntryKey key, @Nullable String physicalName, @NotNull String name, @Nullable URL url, @NotNull EntryType type, long size) {
		this.key = key;
		this.physicalName = physicalName;
		this.name = name;
		this.url = url;
		this.type = type;
		this.size = size;
	}

	/**
	 * Null when the manifest line gave no directory.
	 */
	public @Nullable String getPhysicalName() {
		return physicalName;
	}
}
