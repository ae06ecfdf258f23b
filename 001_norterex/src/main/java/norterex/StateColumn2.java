package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * State column that only understands CommitEntry3 entries; other file items show "?" and compare
 * as equal.
 */
final class StateColumn2 extends TextComparator {
    public StateColumn2() {
        super("State");
    }

    public String formatState(@NotNull FileItem entry) {
        if (entry instanceof CommitEntry3) {
            return StateColumn3.getStateText((CommitEntry3) entry);
        } else {
            return "?";
        }
    }

    public int compareStates(@NotNull FileItem left, @NotNull FileItem right, boolean isReversed) {
        // Returns 0 unless both sides are CommitEntry3, so mixed item types keep their relative
        // order under a stable sort.
        return left instanceof CommitEntry3 && right instanceof CommitEntry3 ? WorkingTreeComparator.compareChanges((CommitEntry3) left, (CommitEntry3) right, isReversed) : 0;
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
