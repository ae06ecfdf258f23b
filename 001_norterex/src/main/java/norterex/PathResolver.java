/*
 * Strategy that maps a filesystem path to a depth and an optional CommitRef3. DEFAULT answers zero
 * and null for everything.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PathResolver {

    PathResolver DEFAULT = new NullPathResolver();

    int depthOf(@NotNull Path path);

    @Nullable
    CommitRef3 resolve(@NotNull Path path, @Nullable CommitRef3 ref, @Nullable GitFlowConfig config, @NotNull Repository4 store);
}
