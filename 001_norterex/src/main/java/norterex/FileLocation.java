/*
 * Names the place listed files come from: the single WORKSPACE instance, or a commit wrapped by
 * of. describe turns a location and a mode into a label.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class FileLocation {
    public static final FileLocation WORKSPACE = new WorkspaceLocation();

    public static String describe(@NotNull FileLocation source, @Nullable ResetScope mode) {
        // This compares identity with the shared instance; any other location is cast to
        // CommitHolder and shown by its abbreviated commit id.
        if (source == WORKSPACE) {
            if (ResetScope.affectsWorkingTree(mode)) {
                return "Working Tree";
            } else if (mode == ResetScope.index) {
                return "Index";
            } else {
                throw new BugException();
            }
        } else {
            return ObjectIds.abbreviate(((CommitHolder) source).commitId);
        }
    }

    @NotNull
    public static FileLocation of(@NotNull Sha1Digest commit) {
        return new CommitHolder(commit);
    }

    /**
     * The constructor is package-private, so subclasses can only be declared in this package.
     */
    FileLocation() {
    }
}
