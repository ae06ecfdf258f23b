/*
 * Turns a pattern string into a predicate over elements: each element is mapped to an FsPath by
 * the subclass's toItem, reduced to a name or relative path, and tested against the pattern
 * predicate the factory builds with the configured case sensitivity. apply exposes this as a
 * function from pattern to predicate.
 */
package norterex;

import java.util.function.Function;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractFilenameMatcher implements Function
{
    private final TreeStateFactory factory;
    private final boolean caseSensitive;

    protected AbstractFilenameMatcher(TreeStateFactory factory,
                                      boolean caseSensitive)
    {
        this.factory = factory;
        this.caseSensitive = caseSensitive;
    }

    protected abstract FsPath toItem(Object element);

    @NotNull public Predicate createPredicate(String pattern)
    {
        // On Windows with case-insensitive matching, a pattern written only with backslashes, such
        // as a\b, becomes a/b and is matched as a path; a pattern that already contains a slash is
        // left as it is.
        if (!this.caseSensitive && Platform2.isWindows()
            && StringUtils.containsChar(pattern, '\\')
            && !StringUtils.containsChar(pattern, '/'))
        {
            pattern = pattern.replace('\\', '/');
        }

        // Any slash in the pattern switches matching from the item's name to its relative path.
        final boolean fullPath = StringUtils.containsChar(pattern, '/');
        final NameProvider nameProvider = element -> {
            final FsPath item = toItem(element);

            return fullPath
                ? item.toRelativeString()
                : item.getName();
        };

        final Predicate predicate = this.factory
            .createState(this.caseSensitive).createPattern(pattern);

        return element
            -> predicate.test(nameProvider.getName(element));
    }

    @Override
    @NotNull public Object apply(Object object)
    {
        return createPredicate((String)object);
    }
}
