/*
 * Text column titled "State" that shows and compares the index state of RevisionFileEntry rows and
 * is not sortable.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class StateColumn extends TextComparator {
    public StateColumn() {
        super("State");
    }

    @Override
    public String toText(@NotNull Object item) {
        if (item == null) {
            throwNullArgument(0);
        }

        if (item instanceof RevisionFileEntry) {
            RevisionFileEntry entry = (RevisionFileEntry)item;
            // Describes the entry against its key ref, using the index file status and the index
            // reset scope.
            return CombinedStateColumn.describeState(entry, entry.getKeyRef(), WorkTreeFileStatus.AS_INDEX, ResetScope.index);
        } else {
            // Any other row shows "?".
            return "?";
        }
    }

    @Override
    public int compare(@NotNull Object item, @NotNull Object other, boolean reverse) {
        if (item == null) {
            throwNullArgument(1);
        }

        if (other == null) {
            throwNullArgument(2);
        }

        // A pair where either side isn't a RevisionFileEntry compares as equal.
        return item instanceof RevisionFileEntry && other instanceof RevisionFileEntry ? IndexStateColumn.compareStatus((RevisionFileEntry)item, (RevisionFileEntry)other, reverse) : 0;
    }

    @Override
    protected boolean isSortable() {
        return false;
    }

    // Reports a violated @NotNull contract.
    private static void throwNullArgument(int i) {
        // Code 2 (other in compare) names position 1; codes 0 and 1 name position 0.
        String format = "Argument %s for @NotNull parameter must not be null";
        Object[] args = new Object[1];
        switch (i) {
            case 2:
                args[0] = "1";
                break;
            default:
                args[0] = "0";
        }

        String s = String.format(format, args);
        throw new IllegalArgumentException(s);
    }
}
