/*
 * Converts between paths and display strings through a table of alias prefixes. toPath swaps in
 * the replacement for the first alias that prefixes the string, then parses the result. The alias
 * must end at a separator or at the end of the string. toDisplayString hands the reverse prefix
 * replacement to PathAliases. create registers ~ as the home directory when the tilde option is
 * on.
 */
package norterex;

import java.io.File;
import java.nio.file.Path;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PathFormatter implements SettingsOwner {
	/**
	 * Static, so evaluated once at class load for all formatters.
	 */
	private static final boolean expandTilde = new ExpandTildeOption().setValue(Platform2.hasUnixPaths());

	private final PathAliases mappings = PathAliases.create();

	public static PathFormatter create() {
		final PathFormatter formatter = new PathFormatter();
		if (expandTilde) {
			formatter.addMapping("~", SystemProperties.userHome);
		}
		return formatter;
	}

	@Override
	@Nullable
	public Path toPath(@NotNull String displayName) {
		for (String alias : (Collection<String>)mappings.getAliasNames()) {
			if (!displayName.startsWith(alias)) {
				continue;
			}
			final int length = alias.length();
			// Requires the alias to end at a separator or the string end: alias ~ matches "~" and
			// "~/docs" but not "~x".
			if (displayName.length() > length) {
				final char c = displayName.charAt(length);
				if (c != '/' && c != File.separatorChar) {
					continue;
				}
			}
			// With ~ mapped to /h, "~/docs" becomes "/h" + "/docs" = "/h/docs"; only the first
			// matching alias is applied.
			displayName = mappings.getReplacement(alias) + displayName.substring(length);
			break;
		}
		return PathUtils.toPathOrNull(displayName);
	}

	@Override
	@NotNull
	public String toDisplayString(@NotNull Path path) {
		// The flag passed is true only on Windows and macOS.
		final String rawResult = mappings.replacePrefix(
			path.toString(),
			Platform2.isWindows() || Platform2.isMacOs()
		);
		return rawResult;
	}

	public void addMapping(@NotNull String alias, @NotNull Path path) {
		addMapping(alias, PathUtils.getAbsolutePath(path));
	}

	public void addMapping(@NotNull String alias, @NotNull String targetPath) {
		mappings.addAlias(alias, targetPath);
	}

}
