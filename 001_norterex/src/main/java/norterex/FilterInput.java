package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The input an action filter works on: the current commit, which the filter may move, and the
 * notifier that reports when it changes.
 */
public interface FilterInput {
    /**
     * Null when there is no current commit; setCurrentCommit takes null as well.
     */
    @Nullable
    Commit getCurrentCommit();

    void setCurrentCommit(@Nullable Commit commit);

    @NotNull
    ChangeNotifier getChangeSource();

    /**
     * True when the input is marked as not to be acted on.
     */
    boolean isRejected();
}
