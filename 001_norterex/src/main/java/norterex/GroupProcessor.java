/*
 * Callback that ObjectSetWalker.processObjects calls with each root's id, generation and
 * ObjectGroup.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface GroupProcessor {
    boolean process(@NotNull Sha1Digest id, int generation, @NotNull ObjectGroup group) throws GitException;
}
