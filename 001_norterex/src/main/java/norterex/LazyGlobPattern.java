/*
 * Glob pattern compiled on first use and then cached. matches obtains the compiled form through
 * getCompiled and delegates to it. Once the pattern has been found invalid, every later match
 * returns false without trying to compile again.
 */
package norterex;

import org.eclipse.jgit.errors.InvalidPatternException;
import org.jetbrains.annotations.Nullable;

class LazyGlobPattern extends PathPattern {

    private final String pattern;

    @Nullable
    private CompiledGlob compiled;
    /**
     * Set for a dangling trailing escape or a compile failure, and never cleared.
     */
    private boolean invalid;

    public LazyGlobPattern(String pattern) {
        this.pattern = pattern;
        this.compiled = null;
        this.invalid = false;
    }

    @Override
    public boolean matches(String path) {
        if (this.invalid) {
            return false;
        }
        return matchesCompiled(getCompiled(), path);
    }

    @Override
    public boolean isTrivial() {
        return false;
    }

    @Nullable
    private CompiledGlob getCompiled() {
        if (compiled == null) {
            compiled = compile2(this.pattern);
        }
        return compiled;
    }

    private boolean matchesCompiled(@Nullable CompiledGlob pattern, String path) {
        if (pattern == null) {
            return false;
        }
        return pattern.matches(path, false, false);
    }

    @Nullable
    private CompiledGlob compile2(String pattern) {
        // Example: a pattern ending in one backslash leaves the flag false and becomes invalid; a
        // pattern ending in two backslashes flips it back to true and compilation goes on.
        if (!invalid) {
            // an odd number of trailing backslashes leaves a dangling escape
            boolean evenBackslashes = true;
            for (int i = pattern.length() - 1; i >= 0; --i) {
                if (pattern.charAt(i) == '\\') {
                    evenBackslashes = !evenBackslashes;
                } else {
                    break;
                }
            }
            if (!evenBackslashes) {
                invalid = true;
            }
        }
        if (invalid) {
            return null;
        }
        try {
            // Absolute patterns are normalized and given a trailing '/' before compiling, and the
            // absolute flag is passed to compile too.
            final boolean absolute = CompiledGlob.isAbsolute(pattern);
            if (absolute) {
                pattern = CompiledGlob.withTrailingChar(CompiledGlob.normalize(pattern), '/');
            }
            return CompiledGlob.compile(pattern, absolute);
        } catch (InvalidPatternException e) {
            invalid = true;
            return null;
        }
    }
}
