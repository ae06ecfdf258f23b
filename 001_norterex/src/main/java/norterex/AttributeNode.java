package norterex;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The attributes file of one directory, linked to the node of its nearest enclosing directory
 * that has one. The prefix is the directory's path relative to the repository, with a trailing
 * slash, or empty for the root.
 */
final class AttributeNode {

    @NotNull
    private final PathFilter filter;
    @NotNull
    private final String prefix;
    @Nullable
    private final AttributeNode parent;

    AttributeNode(@NotNull PathFilter filter, @NotNull String prefix, @Nullable AttributeNode parent) {
        this.filter = filter;
        // The root keeps the empty prefix so that it matches every path. Other prefixes get a
        // slash, so the node for "dir" does not match "dir2/a".
        this.prefix = prefix.isEmpty() ? prefix : AttributesLoader.withTrailingSlash(prefix);
        this.parent = parent;
    }

    @NotNull
    public String getPrefix() {
        return prefix;
    }

    /**
     * Visits the attributes that apply to the repository-relative path, this node's file first and
     * then those of the enclosing directories; each attribute only with its value from the first
     * file that sets it, as Git lets deeper files override outer ones.
     */
    public void visit(@NotNull String path, @NotNull KeyVisitor visitor) {
        // The set is shared along the chain, so an outer file cannot report again an attribute
        // that an inner file already set.
        Set reported = new HashSet();
        for (AttributeNode node = this; node != null; node = node.parent) {
            // A node whose directory does not hold the path is skipped, but its parents are still
            // asked.
            if (!path.startsWith(node.prefix)) {
                continue;
            }
            // Patterns are matched against the path below the node's directory. A false result
            // stops the walk.
            if (!node.filter.matchPath(path.substring(node.prefix.length()), visitor, reported, null)) {
                return;
            }
        }
    }
}
