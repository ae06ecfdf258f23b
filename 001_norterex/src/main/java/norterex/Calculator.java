package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Derives the revision list of a commit from its collected file changes; progress is reported once
 * per processed step through the given runnable.
 */
interface Calculator {

    @NotNull
    List calculate(@NotNull List changes, @NotNull FileSession session, @NotNull NodeCache graph, @NotNull Runnable progress, @NotNull Flag monitor) throws GitException, CancelledException4;
}
