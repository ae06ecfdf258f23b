/*
 * Matches a relative path against an index of pattern rules and reports each matched rule's keys
 * to a visitor. Candidate rules come from RuleIndex.lookup in ascending order and are walked from
 * the highest order down, so a later rule claims a key path before an earlier one can. Filters are
 * built in a fixed sequence: create gives a base filter, mapKeys derives one from a base, and
 * filterKeys narrows only a derived one, with assertions enforcing both steps.
 */
package norterex;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PathFilter {

    private final RuleIndex index;
    /**
     * Only filters made by create have this false; mapKeys and filterKeys check it to keep the
     * build sequence.
     */
    private final boolean derived;
    private final boolean ignoreCase;

    @NotNull
    static PathFilter create(boolean ignoreCase, RuleIndex index) {
        return new PathFilter(ignoreCase, index, false);
    }

    @NotNull
    public static PathFilter mapKeys(@NotNull PathFilter filter, @NotNull AttributeMacros resolver) {
        Assertions.assertTrue(!filter.derived);
        return new PathFilter(filter.ignoreCase, RuleIndex.mapKeys(filter.index, resolver), true);
    }

    @NotNull
    public static PathFilter filterKeys(@NotNull PathFilter filter, @NotNull KeyFilter keyFilter) {
        Assertions.assertTrue(filter.derived);
        return new PathFilter(filter.ignoreCase, RuleIndex.filter(filter.index, keyFilter), true);
    }

    private PathFilter(boolean ignoreCase, RuleIndex index, boolean derived) {
        this.ignoreCase = ignoreCase;
        this.index = index;
        this.derived = derived;
    }

    public boolean isEmpty() {
        return index.isEmpty();
    }

    public boolean contains(@NotNull PathState pathState) {
        return index.containsKey(pathState);
    }

    /**
     * A caller-supplied keysToIgnore set is modified, so sharing it across calls suppresses paths
     * already reported earlier. When it is null, a fresh set limits repeats to this call only.
     */
    public boolean matchPath(String relativePath, KeyVisitor visitor, @Nullable Set keysToIgnore, @Nullable FsPath traceSink) {
        relativePath = stripLeadingSlash(relativePath);
        if (ignoreCase) {
            relativePath = relativePath.toLowerCase();
        }
        if (keysToIgnore == null) {
            keysToIgnore = new HashSet();
        }
        // A separate effectively final copy is needed for the lambda because relativePath is
        // reassigned above.
        String traceRelPath = relativePath;
        WorkTreeStatusScanner.traceMessage(traceSink, () -> "  ... relativePath=" + traceRelPath);
        List list = index.lookup(relativePath);
        // Walking backwards visits the highest order first. Example: rules of order 0 and 2 both
        // produce key path "k", so rule 2 reports it and rule 0's copy is then skipped.
        for (int i = list.size() - 1; i >= 0; --i) {
            Rule rule = (Rule) list.get(i);
            Rule rule1 = findRule(relativePath, rule);
            if (rule1 == null) {
                WorkTreeStatusScanner.traceMessage(traceSink, () -> "  ... not matching: " + rule);
                continue;
            }
            WorkTreeStatusScanner.traceMessage(traceSink, () -> "  ... matching: " + rule1);
            PathState[] keys = rule1.keys;
            for (int j = keys.length - 1; j >= 0; --j) {
                PathState key = keys[j];
                String path = key.getPath();
                // Set.add returns false when the path is already present, which marks a duplicate
                // key.
                if (!keysToIgnore.add(path)) {
                    WorkTreeStatusScanner.traceMessage(traceSink, () -> "  ... keysToIgnore: " + path);
                }
                else if (!visitor.visit(key, traceSink)) {
                    return false;
                }
            }
        }
        return true;
    }

    boolean isIgnoreCase() {
        return ignoreCase;
    }

    private static String stripLeadingSlash(String relativePath) {
        return relativePath.length() > 0 && relativePath.charAt(0) == '/' ? relativePath.substring(1) : relativePath;
    }

    @Nullable
    private static Rule findRule(String path, Object rule) {
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        if (rule instanceof Rule) {
            Rule rule1 = (Rule) rule;
            String key;
            // Patterns containing a slash are matched against the whole relative path; the others
            // are matched only against the result of baseName.
            if (rule1.pattern.contains("/")) {
                key = path;
            }
            else {
                key = baseName(path);
            }
            return rule1.matcher.matches(key) ? rule1 : null;
        }
        return null;
    }

    private static String baseName(String path) {
        int i = path.lastIndexOf(47);
        return i >= 0 ? path.substring(i + 1) : path;
    }
}
