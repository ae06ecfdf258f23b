/*
 * Source of the current commit selection: an optional single entry, a non-null list and an
 * optional label.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CommitSelectionProvider {
    @Nullable
    HistoryEntry getSelectedCommit();

    @NotNull
    List getSelectedCommits();

    @Nullable
    String getLabel();
}
