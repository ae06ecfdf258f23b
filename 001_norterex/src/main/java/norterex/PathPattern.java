/*
 * Base of the path matchers; compile chooses a subclass based on the pattern string.
 */
package norterex;

public abstract class PathPattern {

    public abstract boolean matches(String path);

    public abstract boolean isTrivial();

    public static PathPattern compile(String pattern) {
        // a trailing slash alone does not count as a slash in the pattern
        String withoutTrailingSlash = pattern.endsWith("/") ? pattern.substring(0, pattern.length() - 1) : pattern;
        // Example: "docs/" has no inner slash and stays a glob, while "/" and "a/b" count as
        // having one. A leading '/' is then dropped, so "/build" becomes the exact match "build".
        boolean hasSlash = pattern.equals("/") || withoutTrailingSlash.contains("/");
        if (pattern.startsWith("/")) {
            pattern = pattern.substring(1);
        }
        String pat = pattern;
        // Only patterns that contain a slash and no unescaped metacharacter become exact matches;
        // for example, a/b\* gives the exact path a/b*. A dangling backslash here gives a pattern
        // that never matches.
        if (hasSlash && isLiteral(pattern)) {
            String path;
            try {
                path = unescape(pattern);
            } catch (PathPatternException ignored) {
                return matchNothing();
            }
            return new ExactPathPattern(path);
        } else if (isStar(pattern)) {
            return new BasenamePattern();
        } else {
            return new LazyGlobPattern(pat);
        }
    }

    public static String unescape(String path) throws PathPatternException {
        // A backslash makes the next character literal, including another backslash, so a\\b
        // becomes a\b; a final unpaired backslash throws.
        if (!path.contains("\\")) {
            return path;
        }
        StringBuilder sb = new StringBuilder();
        boolean escape = false;
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            if (c == '\\' && !escape) {
                escape = true;
            } else {
                sb.append(c);
                escape = false;
            }
        }
        if (escape) {
            throw new PathPatternException("Path \"" + path + "\" ends with '\\'");
        }
        return sb.toString();
    }

    public static boolean isLiteral(String path) {
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            boolean metaChar = c == '*' || c == '?' || c == '[' || c == ']';
            // Only the immediately preceding character is checked, so any metacharacter right
            // after a backslash counts as escaped.
            boolean notEscaped = i == 0 || path.charAt(i - 1) != '\\';
            if (metaChar && notEscaped) {
                return false;
            }
        }
        return true;
    }

    private static PathPattern matchNothing() {
        return new NeverPattern();
    }

    private static boolean isStar(String pattern) {
        return "*".equals(pattern);
    }
}
