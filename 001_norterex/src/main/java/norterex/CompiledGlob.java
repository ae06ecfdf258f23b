package norterex;

import org.eclipse.jgit.errors.InvalidPatternException;
import org.eclipse.jgit.ignore.IMatcher;
import org.eclipse.jgit.ignore.internal.Strings;
import org.jetbrains.annotations.NotNull;

/**
 * A compiled gitignore-style glob, matched by JGit's path matcher. NOOP matches nothing.
 */
final class CompiledGlob {

    static final CompiledGlob NOOP = new CompiledGlob("", false, IMatcher.NO_MATCH);

    private final String pattern;
    private final boolean dirOnly;
    private final IMatcher matcher;

    private CompiledGlob(@NotNull String pattern, boolean dirOnly, @NotNull IMatcher matcher) {
        this.pattern = pattern;
        this.dirOnly = dirOnly;
        this.matcher = matcher;
    }

    /**
     * With dirOnly set, the pattern matches directories only.
     */
    @NotNull
    static CompiledGlob compile(@NotNull String pattern, boolean dirOnly) throws InvalidPatternException {
        return new CompiledGlob(pattern, dirOnly, IMatcher.createPathMatcher(pattern, dirOnly));
    }

    /**
     * True when the last character that is not whitespace is a '/'.
     */
    static boolean isDirectoryPattern(@NotNull String pattern) {
        return Strings.isDirectoryPattern(pattern);
    }

    /**
     * Drops trailing whitespace and then one trailing '/'.
     */
    @NotNull
    static String dropTrailingSeparator(@NotNull String pattern) {
        pattern = Strings.stripTrailingWhitespace(pattern);
        return pattern.endsWith("/") ? pattern.substring(0, pattern.length() - 1) : pattern;
    }

    /**
     * Drops every trailing occurrence of c.
     */
    @NotNull
    static String trimTrailing(@NotNull String pattern, char c) {
        return Strings.stripTrailing(pattern, c);
    }

    static boolean isAbsolute(@NotNull String pattern) {
        return pattern.startsWith("/");
    }

    /**
     * Collapses runs of '/' into one.
     */
    @NotNull
    static String normalize(@NotNull String pattern) {
        StringBuilder sb = new StringBuilder(pattern.length());
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == '/' && sb.length() > 0 && sb.charAt(sb.length() - 1) == '/') {
                continue;
            }
            sb.append(c);
        }
        return sb.toString();
    }

    @NotNull
    static String withTrailingChar(@NotNull String s, char c) {
        return !s.isEmpty() && s.charAt(s.length() - 1) == c ? s : s + c;
    }

    /**
     * @param assumeDirectory whether the path denotes a directory
     * @param pathMatch       whether the whole path must match, not only a leading part of it
     */
    boolean matches(@NotNull String path, boolean assumeDirectory, boolean pathMatch) {
        return this.matcher.matches(path, assumeDirectory, pathMatch);
    }

    @Override
    public String toString() {
        return this.pattern;
    }

    @Override
    public int hashCode() {
        return 31 * this.pattern.hashCode() + (this.dirOnly ? 1 : 0);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof CompiledGlob other && this.pattern.equals(other.pattern) && this.dirOnly == other.dirOnly
               && (this.matcher == IMatcher.NO_MATCH) == (other.matcher == IMatcher.NO_MATCH);
    }
}
