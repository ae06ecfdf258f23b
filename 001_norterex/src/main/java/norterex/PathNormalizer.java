package norterex;

import org.jetbrains.annotations.NotNull;

public final class PathNormalizer {
    @NotNull
    public static String ensureLeadingSlash(@NotNull String str) {
        if (str.startsWith("/")) {
            return str;
        }
        String str2 = "/" + str;
        return str2;
    }

    @NotNull
    public static String stripTrailingSlashes(@NotNull String str) {
        String ensureTrailing = StringUtils.ensureTrailing(str, '/');
        return ensureTrailing;
    }
}
