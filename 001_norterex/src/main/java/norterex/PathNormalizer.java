/*
 * String helpers for path text; canonicalize puts a slash in front of any string lacking one, so
 * "a/b" becomes "/a/b" while "/a" is returned unchanged.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class PathNormalizer {
    @NotNull
    public static String canonicalize(@NotNull String str) {
        if (str.startsWith("/")) {
            return str;
        }
        String str2 = "/" + str;
        return str2;
    }

    @NotNull
    public static String normalize(@NotNull String str) {
        String ensureTrailing = StringUtils.ensureTrailing(str, '/');
        return ensureTrailing;
    }
}
