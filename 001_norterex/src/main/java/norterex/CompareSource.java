/*
 * Immutable value naming one side of a comparison: a TreeLocation (working tree, index, HEAD or
 * one commit), a file path and a working flag. The static factories always pass false for the
 * flag, except ofRevision, where the caller chooses it. equals and hashCode cover all three
 * fields, so two sources are interchangeable as map keys only when location, path and flag all
 * match.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class CompareSource {
    private final TreeLocation location;
    private final FsPath target;
    private final boolean isWorking;

    /**
     * The location comes from TreeLocation.forRef, so two revision sources for the same commit,
     * path and flag are equal.
     */
    public static CompareSource ofRevision(final @NotNull Sha1Digest commitId, final @NotNull FsPath path, final boolean working) {
        return new CompareSource(TreeLocation.forRef(commitId), path, working);
    }

    public static CompareSource ofWorkingTree(final @NotNull FsPath path) {
        return new CompareSource(TreeLocation.WORKING_TREE, path, false);
    }

    public static CompareSource ofIndex(final @NotNull FsPath path) {
        return new CompareSource(TreeLocation.INDEX, path, false);
    }

    public static CompareSource ofHead(final @NotNull FsPath path) {
        return new CompareSource(TreeLocation.HEAD, path, false);
    }

    public CompareSource(final @NotNull TreeLocation location, final @NotNull FsPath target, final boolean working) {
        this.location = location;
        this.target = target;
        isWorking = working;
    }

    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof CompareSource)) {
            return false;
        }

        final CompareSource other = (CompareSource) o;
        return location.equals(other.location) && target.equals(other.target) && isWorking == other.isWorking;
    }

    @Override
    public int hashCode() {
        // Combines the three fields with multiplier 31. For example, location hash 2, target hash
        // 3 and working true give 31 * (31 * 2 + 3) + 1 = 2016.
        return (31 * (31 * location.hashCode() + target.hashCode())) + (isWorking ? 1 : 0);
    }

    public @NotNull TreeLocation getLocation() {
        return location;
    }

    public @NotNull FsPath getTarget() {
        return target;
    }

    public boolean isWorking() {
        return isWorking;
    }
}
