/*
 * Receives change and reset notifications about a WorkTreeModel, each with a boolean flag, for
 * example as relayed by StateNotifier.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface StateListener {
    void onStateChanged(@NotNull WorkTreeModel model, boolean flag);

    void onStateReset(@NotNull WorkTreeModel model, boolean flag);
}
