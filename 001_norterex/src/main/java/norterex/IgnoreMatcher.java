/*
 * Parses one gitignore-style line into a compiled glob plus negation and directory-only flags,
 * then answers whether a path matches. The constructor handles the special line forms in order:
 * empty, leading '!', '#' comment, escaped '!' or '#', trailing backslash, then trailing directory
 * separator. Anything that cannot match falls back to CompiledGlob.NOOP, and isNoop lets callers
 * reject such lines.
 */
package norterex;

import org.eclipse.jgit.errors.InvalidPatternException;
import org.jetbrains.annotations.NotNull;

class IgnoreMatcher {
    private final static Logger2 log = Log.getLogger("norterex.core.ignore");

    private final CompiledGlob pattern;
    private final boolean negated;
    private final boolean directoryOnly;

    public IgnoreMatcher(@NotNull String pattern) {
        if (pattern == null) { throwNullArgument(0); }
        if (pattern.isEmpty()) {
            directoryOnly = false;
            negated = false;
            this.pattern = CompiledGlob.NOOP;
            return;
        }
        // The '!' is stripped before the other checks, so "!#x" is still treated as a comment, and
        // a lone "!" gives a negated no-op.
        negated = pattern.charAt(0) == '!';
        if (negated) {
            pattern = pattern.substring(1);
            if (pattern.isEmpty()) {
                directoryOnly = false;
                this.pattern = CompiledGlob.NOOP;
                return;
            }
        }

        // comment
        if (pattern.charAt(0) == '#') {
            this.pattern = CompiledGlob.NOOP;
            directoryOnly = false;
            return;
        }

        // Only "\!" and "\#" lose their backslash, so "\#foo" compiles as the pattern "#foo"
        // instead of being read as a comment. Other escapes reach the compiler untouched.
        if (pattern.charAt(0) == '\\' && pattern.length() > 1) {
            // remove escape char
            final char c = pattern.charAt(1);
            if (c == '!' || c == '#') {
                pattern = pattern.substring(1);
            }
        }

        // A pattern ending in a backslash has nothing left to escape and is turned into a no-op.
        if (pattern.charAt(pattern.length() - 1) == '\\') {
            this.pattern = CompiledGlob.NOOP;
            directoryOnly = false;
            return;
        }

        this.directoryOnly = CompiledGlob.isDirectoryPattern(pattern);
        // The trailing separator and any remaining trailing slashes are removed, and directoryOnly
        // is passed to compile in their place. If nothing is left, the matcher becomes a no-op.
        if (directoryOnly) {
            pattern = CompiledGlob.dropTrailingSeparator(pattern);
            pattern = CompiledGlob.trimTrailing(pattern, '/');
            if (pattern.isEmpty()) {
                this.pattern = CompiledGlob.NOOP;
                return;
            }
        }

        CompiledGlob compiledPattern;
        try {
            compiledPattern = CompiledGlob.compile(pattern, directoryOnly);
        } catch (InvalidPatternException ex) {
            compiledPattern = CompiledGlob.NOOP;
            log.error(ex.getMessage(), ex);
        }
        this.pattern = compiledPattern;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        if (this.negated) {
            sb.append('!');
        }
        sb.append(this.directoryOnly ? 'D' : 'F');
        sb.append(" ");
        sb.append(this.pattern);
        return sb.toString();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses the same constants as Boolean.hashCode, combined over the same three fields that
        // equals compares.
        result = prime * result + (negated ? 1231 : 1237);
        result = prime * result + (directoryOnly ? 1231 : 1237);
        result = prime * result + ((pattern == null) ? 0 : pattern.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof IgnoreMatcher))
            return false;
        IgnoreMatcher other = (IgnoreMatcher) obj;
        if (negated != other.negated)
            return false;
        if (directoryOnly != other.directoryOnly)
            return false;
        if (!pattern.equals(other.pattern))
            return false;
        return true;
    }

    /**
     * Checks whether this exclusion pattern matches the file with the given path.
     *
     * @param fpath       the path to match on
     * @param fileInfoDir if true the path refers to a directory; if false it refers to a file
     * @return true if the path matches the pattern
     */
    public boolean matches(@NotNull String fpath, boolean fileInfoDir, boolean linux) {
        if (fpath == null) { throwNullArgument(1); }
        // An empty path never matches, whatever the pattern.
        if (fpath.isEmpty()) return false;
        return pattern.matches(fpath, fileInfoDir, linux);
    }

    public boolean isDirectoryOnly() {
        return directoryOnly;
    }

    public boolean isNegated() {
        return negated;
    }

    /**
     * Identity test, which works because every no-op case in the constructor stores the shared
     * NOOP instance.
     */
    public boolean isNoop() {
        return this.pattern == CompiledGlob.NOOP;
    }

    private static void throwNullArgument(final int n) {
        throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
}
