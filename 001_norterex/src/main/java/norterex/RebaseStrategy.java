/*
 * Contract for a rebase strategy that exposes its options, checks whether it applies to a head
 * commit and branch refs, and may create an operation. optionsOf turns a null strategy into null
 * options.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RebaseStrategy extends RefGraphFactory {
    @NotNull ConfigEntry getOptions();

    boolean isApplicable(@NotNull CommitNode head, @NotNull MultiMap branchRefs, @NotNull GitRepository repository, Flag cancelled) throws GitException;

    @Nullable RebaseOperation createOperation(GitRepository repository);

    static @Nullable ConfigEntry optionsOf(@Nullable RebaseStrategy strategy) {
        return strategy != null ? strategy.getOptions() : null;
    }
}
