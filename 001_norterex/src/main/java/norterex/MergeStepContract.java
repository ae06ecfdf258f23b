/*
 * One stage of applying text; null lets the next step try.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

interface MergeStepContract {

    @Nullable
    StepResult apply(@NotNull String text, @NotNull MessageState state);
}
