/*
 * Task context whose location is simply its tree root.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface TreeProvider extends TaskContext {

    @NotNull
    RepositoryInfo getTreeRoot();

    @Override
    @NotNull
    default RepoPaths getLocation() {
        return getTreeRoot();
    }
}
