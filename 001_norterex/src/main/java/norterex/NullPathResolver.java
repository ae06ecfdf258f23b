/*
 * Inert PathResolver, installed as PathResolver.DEFAULT. Every path has depth zero, and resolve
 * returns null whatever reference, config or store is passed.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class NullPathResolver implements PathResolver {

    @Override
    public int depthOf(@NotNull Path path) {
        return 0;
    }

    @Override
    @Nullable
    public CommitRef3 resolve(@NotNull Path path, @Nullable CommitRef3 ref, @Nullable GitFlowConfig config, @NotNull Repository4 provider) {
        return null;
    }

}
