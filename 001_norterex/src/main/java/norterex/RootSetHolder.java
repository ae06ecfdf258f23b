/*
 * Gives access to a RootSetManager, which may be null.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface RootSetHolder extends NodeCacheSource
{
    @Nullable RootSetManager getRootSet();
}
