package bootloader;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The install-relative path of a manifest entry, such as "lib/bootloader-config.jar".
 */
public final class EntryKey {
	private final String path;

	private EntryKey(@NotNull String path) {
		this.path = path;
	}

	public static @NotNull EntryKey parse(@NotNull String path) {
		// Backslashes become slashes, and empty names drop out: "\lib//a.jar/" gives "lib/a.jar".
		// Case is kept.
		List<String> names = Strings.tokenize(path.replace('\\', '/'), "/");
		return new EntryKey(String.join("/", names));
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof EntryKey && path.equals(((EntryKey) obj).path);
	}

	@Override
	public int hashCode() {
		return path.hashCode();
	}

	@Override
	public String toString() {
		return path;
	}
}
