/*
 * Background work that reports progress, checks a cancel flag, and may return an EdtTask or null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract interface Job {

    @Nullable
    EdtTask run(@NotNull ProgressSink progress, @NotNull Flag flag) throws CancelledException4;
}
