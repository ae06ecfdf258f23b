/*
 * Wraps an IgnoreMatcher together with the pattern text it was built from. Every factory goes
 * through compile, which turns a no-op matcher into a GitException, so each IgnoreRule holds a
 * pattern that can match. Only parse returns null, for blank lines, comments and a lone "!",
 * before it reaches compile.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IgnoreRule {
    private final String pattern;
    private final IgnoreMatcher matcher;

    @Nullable
    public static IgnoreRule parse(String definition, boolean addSlash) throws GitException {
        // The trimmed text is used only for these checks; the untrimmed definition is what gets
        // compiled.
        String trimmed = definition.trim();
        if (trimmed.isEmpty() || trimmed.startsWith("#") || trimmed.equals("!")) {
            return null;
        }
        // When addSlash is set, the definition is lower-cased through EscapeUtil before compiling.
        String s = addSlash ? EscapeUtil.toLowerCase(definition) : definition;
        return compile(s);
    }

    @NotNull
    public static String escapePattern(@NotNull String pattern) {
        if (pattern == null) { throwNullArgument(0); }
        // Backslashes are doubled first so that the escapes added by the later replacements are
        // not doubled again. For example, "a*b" becomes "a\*b" and "#x" becomes "\#x".
        String r = pattern.replace("\\", "\\\\")
                          .replace("#", "\\#")
                          .replace("!", "\\!")
                          .replace("*", "\\*")
                          .replace("?", "\\?")
                          .replace("[", "\\[")
                          .replace("]", "\\]"
                                  );
        if (r == null) { throwNullArgument(1); }
        return r;
    }

    @NotNull
    public static IgnoreRule literal(@NotNull String pattern) throws GitException {
        if (pattern == null) { throwNullArgument(2); }
        // Escaping first makes every glob character stand for itself, so "a*b" is compiled as the
        // text a\*b rather than as a wildcard.
        return compile(escapePattern(pattern));
    }

    @NotNull
    public static IgnoreRule fromPattern(@NotNull String pattern) throws GitException {
        if (pattern == null) { throwNullArgument(3); }
        return compile(pattern);
    }

    public static String patternOf(IgnoreRule rule) {
        return rule.pattern;
    }

    private IgnoreRule(@NotNull String pattern, IgnoreMatcher matcher) {
        if (pattern == null) { throwNullArgument(4); }
        this.pattern = pattern;
        this.matcher = matcher;
    }

    @Override
    public String toString() {
        return matcher.toString();
    }

    @NotNull
    public String getPattern() {
        String result = pattern;
        if (result == null) { throwNullArgument(5); }
        return result;
    }

    public boolean matches(String path, boolean directory) {
        // Paths must be given without a trailing slash, because whether the path is a directory is
        // passed separately. The matcher is always called with its linux flag set.
        Assertions.assertTrue(!path.endsWith("/"));
        return matcher.matches(path, directory, true);
    }

    public boolean isNegated() {
        return matcher.isNegated();
    }

    public boolean isDirectoryOnly() {
        return matcher.isDirectoryOnly();
    }

    public boolean isBasenameOnly() {
        // Reads the matcher's text form, for example "F foo/bar". A slash anywhere but the last
        // character, as at index 5 here, makes the result false.
        String reg = matcher.toString();
        int slash = reg.indexOf('/');
        return slash < 0 || slash >= reg.length() - 1;
    }

    @NotNull
    private static IgnoreRule compile(String pattern) throws GitException {
        String patt = StringUtils.trimChars(pattern, "", " ");
        IgnoreMatcher matcher = new IgnoreMatcher(patt);
        // Lines that reduce to nothing matchable, such as one ending in a backslash, are rejected
        // here instead of producing a rule that never matches.
        if (matcher.isNoop()) {
            throw new GitException("Pattern '" + patt + "' is invalid.");
        }
        return new IgnoreRule(patt, matcher);
    }

    private static void throwNullArgument(final int n) {
        String message = String.format(
            (n == 1 || n == 5 ? "@NotNull method must not return null" : "Argument %s for @NotNull parameter must not be null"),
            n == 1 || n == 5 ? new Object[0] : new Object[] { "0" });
        throw n == 1 || n == 5 ? new IllegalStateException(message) : new IllegalArgumentException(message);
    }
}
