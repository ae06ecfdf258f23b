/*
 * Supplies the Commit column, keyed by the row's commit id in the string form that
 * ObjectIds.toDisplayString produces.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CommitColumn extends StringKeyColumn {
    public CommitColumn() {
        super("Commit");
    }

    @Override
    @Nullable
    public String getKey(@NotNull CommentRow node) {
        return ObjectIds.toDisplayString(node.getCommitId());
    }
}
