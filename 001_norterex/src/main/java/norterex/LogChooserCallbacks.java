/*
 * Contract through which a log chooser reports selection, item and index changes and refresh
 * requests to its host, and asks whether the host is active.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface LogChooserCallbacks {
    void onSelectionChanged(
            @Nullable FileLocation selectedFile,
            @Nullable CommitNode oldname,
            @Nullable BranchRefSet nodePosition,
            boolean nodeFixed,
            boolean linkGroup);
    void onItemsChanged(
            @NotNull CommitNode item,
            @NotNull CommitNode alwaysTrue,
            boolean withContextMenu,
            @Nullable Commit2 canUpdate);
    void onIndexChanged(int index);
    void onRefresh();
    boolean isActive();
}
