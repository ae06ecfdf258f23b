/*
 * Shortens paths by replacing a known directory prefix with an alias name, such as "~" for the
 * user home on platforms with Unix paths. Replacement paths are stored with separators and
 * PathNormalizer already applied, so replacePrefix compares normalized text on both sides. Among
 * all matching aliases, replacePrefix picks the one leaving the shortest remainder.
 */
package norterex;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public final class PathAliases {
    public static PathAliases createWithHome() {
        final PathAliases pathAliases = new PathAliases();

        if (Platform2.hasUnixPaths()) {
            pathAliases.addAlias("~", SystemProperties.userHome);
        }

        return pathAliases;
    }

    public static PathAliases create() {
        return new PathAliases();
    }

    public static @NotNull String replaceAliases(@NotNull Path path) {
        return createWithHome().resolve(PathUtils.getAbsolutePath(path));
    }

    /**
     * Maps each alias name to its normalized replacement path. Insertion order decides ties in
     * replacePrefix, and re-adding an alias replaces its path but keeps its position.
     */
    private final Map aliases;

    private PathAliases() {
        aliases = new LinkedHashMap();
    }

    public Collection getAliasNames() {
        return Collections.unmodifiableSet(aliases.keySet());
    }

    /**
     * Returns null for an alias that was never added.
     */
    public String getReplacement(String key) {
        return (String) aliases.get(key);
    }

    public void addAlias(String alias, String path) {
        Assertions.assertTrue(alias.length() > 0);

        aliases.put(alias, PathNormalizer.normalize(normalizeSeparators(path)));
    }

    public @NotNull String resolve(@NotNull String value) {
        return replacePrefix(value, false);
    }

    public @NotNull String replacePrefix(@NotNull String value, boolean caseSensitive) {
        final String normalizedValue = normalizeSeparators(value);

        // Replacing backslashes with slashes keeps the length, so indices into normalizedValue
        // match indices into value.
        Assertions.assertTrue(normalizedValue.length() == value.length());

        final String normalizedValueZ = PathNormalizer.normalize(normalizedValue);

        String result = value;
        int resultLength = value.length();

        for (Iterator i = aliases.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry entry = (Map.Entry) i.next();

            final String alias = (String) entry.getKey();
            final String aliasValue = (String) entry.getValue();

            if (StringUtils.startsWithIgnoreCase(normalizedValueZ, aliasValue, caseSensitive)) {
                int toIndex = value.length();

                // normalizing lengthened the value to exactly the alias value
                if (normalizedValueZ.length() > value.length() && normalizedValueZ.length() == aliasValue.length()) {
                    toIndex = toIndex - 1;
                }

                // The remainder starts one character before the alias value ends, so that
                // character stays in the output, and Math.min keeps fromIndex from passing
                // toIndex. For example, a 7-char value that normalizes to exactly an 8-char alias
                // value gives toIndex 6 and fromIndex 6, so the result is the alias alone.
                final int fromIndex = Math.min(aliasValue.length() - 1, toIndex);

                int suffixLength = toIndex - fromIndex;

                // Only a strictly shorter remainder wins, so on a tie the earlier-added alias is
                // kept. With no match, the original value is returned unchanged.
                if (suffixLength < resultLength) {
                    resultLength = suffixLength;
                    result = alias + value.substring(fromIndex, toIndex);
                }
            }
        }

        return result;
    }

    private @NotNull String normalizeSeparators(@NotNull String path) {
        return path.replace('\\', '/');
    }
}
