/*
 * Static helpers that convert path collections. They turn repository paths into file system paths
 * through RepoPaths, projects into their root paths, and names into a shared list of extension
 * globs. Raw collections are cast element by element, so an element of the wrong type fails with
 * ClassCastException during iteration.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PathPatterns {

    /**
     * Converts each repository-relative path through the given project; the first failing
     * conversion aborts the whole call with InvalidFsPathException.
     */
    public static List toPaths(Collection paths, RepoPaths project) throws InvalidFsPathException {
        List result = new ArrayList();
        for (FsPath repoPath : (Collection<FsPath>) paths) {
            result.add(project.toPath(repoPath));
        }
        return result;
    }

    @NotNull
    public static Set toRootPaths(@NotNull Set paths) {
        if (paths == null) { throwNullArgument(0); }
        Set result = new HashSet();
        for (RepoPaths project : (Set<RepoPaths>) paths) {
            result.add(project.getRootPath());
        }
        if (result == null) { throwNullArgument(1); }
        return result;
    }

    @Nullable
    public static String firstPattern(Collection paths) {
        // Uses only the extension patterns, never the whole-name pattern, and takes the first
        // entry of the list built by toPatterns.
        return (String) CollectionUtils.getFirstOrNull(toPatterns(paths, false));
    }

    /**
     * Builds candidates from the first name and narrows them with each later name. For "a.tar.gz",
     * the dots at positions 1 and 5 give "*.tar.gz" and "*.gz", and a later "b.gz" keeps only the
     * candidates whose test accepts it. An empty collection, or a first name with no dot when
     * includeAbsolutePath is false, gives an empty list.
     */
    public static List toPatterns(Collection paths, boolean includeAbsolutePath) {
        List patterns = new ArrayList();
        boolean first = true;
        for (TaskContext path : (Collection<TaskContext>) paths) {
            String name = path.getRefName().getName();
            if (first) {
                if (includeAbsolutePath) {
                    patterns.add(new GlobPattern(name));
                }
                // one "*.ext" pattern for each dot in the name
                int pos = name.indexOf('.');
                while (pos >= 0) {
                    String oneOfName = "*" + name.substring(pos);
                    patterns.add(new GlobPattern(oneOfName));
                    pos = name.indexOf('.', pos + 1);
                }
            } else {
                // keep only the patterns that match every further name
                for (Iterator i = patterns.iterator(); i.hasNext();) {
                    Predicate matcher = (Predicate) i.next();
                    if (!matcher.test(name)) {
                        i.remove();
                    }
                }
            }
            first = false;
        }
        List result = new ArrayList(patterns.size());
        // Each surviving pattern is returned as its toString text, in the order it was created.
        for (Predicate predicate : (List<Predicate>) patterns) {
            result.add(predicate.toString());
        }
        return result;
    }

    private static void throwNullArgument(final int n) {
        String message = String.format(
            (n == 1 ? "@NotNull method must not return null" : "Argument %s for @NotNull parameter must not be null"),
            n == 1 ? new Object[0] : new Object[] { "0" });
        throw n == 1 ? new IllegalStateException(message) : new IllegalArgumentException(message);
    }
}
