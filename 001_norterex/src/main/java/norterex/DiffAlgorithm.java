/*
 * Contract for a line diff over two tokenized inputs. It may return null and may end early by
 * throwing DiffCancelledException.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DiffAlgorithm {
    @Nullable
    LineBlocksDiffResult diff(@NotNull final TokenizedLines p0, @NotNull final TokenizedLines p1, @NotNull final CancellationChecker p2) throws DiffCancelledException;
}
