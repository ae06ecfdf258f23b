package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * State column that only understands RevisionFileEntry entries; other file items show "?" and compare
 * as equal.
 */
final class WorkTreeStateColumn extends TextComparator {
    public WorkTreeStateColumn() {
        super("State");
    }

    public String formatState(@NotNull FileItem entry) {
        if (entry instanceof RevisionFileEntry) {
            return CombinedStateColumn.getStateText((RevisionFileEntry) entry);
        } else {
            return "?";
        }
    }

    public int compareStates(@NotNull FileItem left, @NotNull FileItem right, boolean isReversed) {
        // Returns 0 unless both sides are RevisionFileEntry, so mixed item types keep their relative
        // order under a stable sort.
        return left instanceof RevisionFileEntry && right instanceof RevisionFileEntry ? WorkingTreeComparator.compareChanges((RevisionFileEntry) left, (RevisionFileEntry) right, isReversed) : 0;
    }

    @Override
    protected boolean isSortable() {
        return false;
    }

    @Override
    public String toText(@NotNull Object entry) {
        return this.formatState((FileItem) entry);
    }

    @Override
    public int compare(@NotNull Object left, @NotNull Object right, boolean isReversed) {
        return this.compareStates((FileItem) left, (FileItem) right, isReversed);
    }
}
