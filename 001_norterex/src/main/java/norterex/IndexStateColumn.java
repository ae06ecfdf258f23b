/*
 * Renders and orders the index state of change entries. describeStatus labels an entry's
 * IndexStatus, adding conflict side and type for conflicts and rename wording for linked adds and
 * removals. compareStatus orders by state index, then conflict type, then a rename rank built on
 * the same rules. The instance methods cast rows to DetailedEntry and delegate, so other row types
 * throw ClassCastException.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class IndexStateColumn extends TextComparator {

    @Nullable
    public static String describeStatus(@NotNull DetailedEntry change) {
        if (change == null) {
            $$$reportNull$$$0(0);
        }

        IndexStatus status = change.getKeyRef();
        if (status == null) {
            return null;
        } else {
            ConflictType owner = change.getOwner();
            if (status == IndexStatus.CONFLICTED && owner != null) {
                StringBuilder result = new StringBuilder();
                result.append(status.toString());
                StatusRequest request = change.getKind();
                GitStatusEntry args = change.getCategory();

                // The side comes from the status request when there is one; the category is
                // consulted only if the request is null.
                ContentComparison conflictSide = null;
                if (request != null) {
                    conflictSide = request.getConflictContentState();
                } else if (args != null) {
                    conflictSide = args.getConflictContentState();
                }

                if (conflictSide == ContentComparison.equalsOurs) {
                    result.append(" = Ours");
                } else if (conflictSide == ContentComparison.equalsTheirs) {
                    result.append(" = Theirs");
                }

                if (conflictSide == null || owner != ConflictType.BOTH_MODIFIED) {
                    result.append(" (");
                    result.append(owner.toString());
                    result.append(")");
                }

                return result.toString();
            } else {
                // A link marks renames: a recursive link on a REMOVED entry is the source, and a
                // non-recursive one on an ADDED entry is the destination; other pairings keep the
                // ordinary labels.
                Target linkInfo = change.getLink();
                if (linkInfo != null) {
                    if (linkInfo.isRecursive() && status== IndexStatus.REMOVED) {
                        return "Rename source";
                    }

                    if (!linkInfo.isRecursive() && status==IndexStatus.ADDED) {
                        return "Renamed";
                    }
                }

                if (status== IndexStatus.MODIFIED) {
                    return "Staged";
                } else {
                    return status.toString();
                }
            }
        }
    }

    public static int compareStatus(@NotNull DetailedEntry mine, @NotNull DetailedEntry theirs, boolean ascending) {
        if (mine == null) {
            $$$reportNull$$$0(1);
        }

        if (theirs == null) {
            $$$reportNull$$$0(2);
        }

        IndexStatus myState = mine.getKeyRef();
        IndexStatus theirState = theirs.getKeyRef();
        // Direction is applied only when both states exist; a null pairing uses compareNullity no
        // matter the sort direction.
        if (myState != null && theirState != null) {
            // States are ordered by getIndex. Only when the indexes tie and mine is CONFLICTED
            // does conflict type decide, and any remaining tie falls to the rename rank.
            int result = Comparators.compareInts(myState.getIndex(), theirState.getIndex());
            if (result == 0 && myState == IndexStatus.CONFLICTED) {
                ConflictType myConflictState = mine.getOwner();
                ConflictType theirConflictState = theirs.getOwner();
                // Negated, so the null ordering of compareNullity is reversed before the
                // codes break any tie.
                result = -Comparators.compareNullity(myConflictState, theirConflictState);
                if (result == 0 && myConflictState != null && theirConflictState != null) {
                    result = Comparators.compareInts(myConflictState.getCode(), theirConflictState.getCode());
                }
            }

            if (result == 0) {
                // Negation reverses the order compareInts gives for the ranks. With all other keys
                // equal, a renamed entry (2), a rename source (1) and a plain entry (0) come out
                // opposite to their plain numeric comparison.
                result = -Comparators.compareInts(renameOrCopyRank(mine.getLink(), myState), renameOrCopyRank(theirs.getLink(), theirState));
            }

            return Comparators.applyDirection(result, ascending);
        } else {
            return Comparators.compareNullity(myState, theirState);
        }
    }

    public IndexStateColumn() {
        this("Index State");
    }

    public IndexStateColumn(String name) {
        super(name);
    }

    @Nullable
    public String formatStatus(@NotNull ReadOnlyVcsNode entry) {
        if (entry == null) {
            $$$reportNull$$$0(3);
        }

        return describeStatus((DetailedEntry)entry);
    }

    public int compareStatusEntries(@NotNull ReadOnlyVcsNode mine, @NotNull ReadOnlyVcsNode theirs, boolean ascending) {
        if (mine == null) {
            $$$reportNull$$$0(4);
        }

        if (theirs == null) {
            $$$reportNull$$$0(5);
        }

        return compareStatus((DetailedEntry)mine, (DetailedEntry)theirs, ascending);
    }

    @Override
    protected boolean isSortable() {
        return false;
    }

    /**
     * Ranks an entry for tie-breaking by the same rules describeStatus uses for its labels: 1 for
     * "Rename source", 2 for "Renamed", and 0 for everything else, including a missing link or
     * state.
     */
    private static int renameOrCopyRank(@Nullable Target linkInfo, @Nullable IndexStatus status) {
        if (linkInfo != null && status != null) {
            if (linkInfo.isRecursive() && status == IndexStatus.REMOVED) {
                return 1;
            } else {
                return !linkInfo.isRecursive() && status == IndexStatus.ADDED ? 2 : 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * Throws IllegalArgumentException naming the null argument. Index 2 or 5 is the second
     * parameter of a comparison method and is reported as 1; every other index is reported as 0.
     */
    private static void $$$reportNull$$$0(int index) {
        Object[] args = new Object[1];
        switch (index) {
            case 2:
            case 5:
                args[0] = "1";
                break;
            default:
                args[0] = "0";
                break;
        }

        String message = String.format("Argument %s for @NotNull parameter must not be null", args);
        throw new IllegalArgumentException(message);
    }

    @Override
    @Nullable
    public String toText(@NotNull Object entry) {
        return this.formatStatus((ReadOnlyVcsNode)entry);
    }

    @Override
    public int compare(@NotNull Object mine, @NotNull Object theirs, boolean ascending) {
        return this.compareStatusEntries((ReadOnlyVcsNode)mine, (ReadOnlyVcsNode)theirs, ascending);
    }
}
