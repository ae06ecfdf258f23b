/*
 * Renders and orders the LFS lock state of change entries. describeLfs turns an entry's
 * LockOutcome into a label, and lfsRank turns it into a sort rank. Both check for an existing lock
 * before the state, so a lock outranks the state's own label. The instance methods cast rows to
 * DetailedEntry and delegate to the static methods.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class LfsColumn extends TextComparator {

    @NotNull
    public static String describeLfs(@NotNull DetailedEntry change, boolean includePrefix) {
        if (change == null) {
            $$$reportNull$$$0(0);
        }

        LockOutcome lockResult = change.getLockOutcome();
        // The outcome is dereferenced without a check, so a null LockOutcome throws
        // NullPointerException.
        FailureHandling state = lockResult.getState();
        if (state == FailureHandling.none) {
            return "";
        } else {
            LfsLock lock = lockResult.getLock();
            String label;

            if (lock != null) {
                if (lock.isLocal()) {
                    label = "Locked";
                } else {
                    String owner = lock.getOwner();
                    label =  "Locked by " + (owner != null ? owner : "<unknown>");
                }
            } else if (state == FailureHandling.lockable) {
                label = "Lockable";
            } else if (state == FailureHandling.expected) {
                label =  "Inconsistent";
            } else if (state == FailureHandling.unexpanded) {
                label =  "Unexpanded";
            } else {
                // Only handled is accepted at this point; any other state throws BugException, so
                // a new FailureHandling value needs its own branch in this chain.
                if (state != FailureHandling.handled) {
                    throw new BugException();
                }

                return includePrefix ? "LFS" : "Managed";
            }

            // includePrefix only chooses between the bare label and "LFS: " plus the label.
            if (!includePrefix) {
                String result = label;
                if (result == null) {
                    $$$reportNull$$$0(1);
                }

                return result;
            } else {
                String result =  "LFS: " + label;
                if (result == null) {
                    $$$reportNull$$$0(2);
                }

                return result;
            }
        }
    }

    public static int compareLfs(@NotNull DetailedEntry mine, @NotNull DetailedEntry theirs, boolean ascending) {
        if (mine == null) {
            $$$reportNull$$$0(3);
        }

        if (theirs == null) {
            $$$reportNull$$$0(4);
        }

        // Compares the lfsRank values of both entries and passes the result to applyDirection with
        // the requested sort direction.
        return Comparators.applyDirection(Comparators.compareInts(lfsRank(mine), lfsRank(theirs)), ascending);
    }

    public LfsColumn() {
        super("LFS");
    }

    public String formatLfs(@NotNull ReadOnlyVcsNode entry) {
        if (entry == null) {
            $$$reportNull$$$0(5);
        }

        return describeLfs((DetailedEntry)entry, false);
    }

    public int compareLfsEntries(@NotNull ReadOnlyVcsNode mine, @NotNull ReadOnlyVcsNode theirs, boolean ascending) {
        if (mine == null) {
            $$$reportNull$$$0(6);
        }

        if (theirs == null) {
            $$$reportNull$$$0(7);
        }

        return compareLfs((DetailedEntry)mine, (DetailedEntry)theirs, ascending);
    }

    @Override
    protected boolean isSortable() {
        return false;
    }

    /**
     * Rank order: unexpanded 0, inconsistent (expected) 1, locked locally 2, locked by another 3,
     * lockable without a lock 4, handled 5, and none Integer.MAX_VALUE, the largest rank. As in
     * describeLfs, a lock beats the state, and any other state throws BugException.
     */
    private static int lfsRank(DetailedEntry entry) {
        LockOutcome result = entry.getLockOutcome();
        FailureHandling state = result.getState();
        if (state == FailureHandling.none) {
            return Integer.MAX_VALUE;
        } else {
            LfsLock lock = result.getLock();

            if (state == FailureHandling.lockable || lock != null) {
                return lock != null ? (lock.isLocal() ? 2 : 3) : 4;
            } else if (state == FailureHandling.unexpanded) {
                return 0;
            } else if (state == FailureHandling.expected) {
                return 1;
            } else if (state == FailureHandling.handled) {
                return 5;
            } else {
                throw new BugException();
            }
        }
    }

    /**
     * Indexes 1 and 2 mark a null return and throw IllegalStateException with no argument. Other
     * indexes mark a null argument and throw IllegalArgumentException, naming 1 for the second
     * parameter of a comparison method (4, 7) and 0 otherwise.
     */
    private static void $$$reportNull$$$0(int index) {
        String format;
        switch (index) {
            case 1:
            case 2:
                format = "@NotNull method must not return null";
                break;
            default:
                format = "Argument %s for @NotNull parameter must not be null";
                break;
        }

        int argCount;
        switch (index) {
            case 1:
            case 2:
                argCount = 0;
                break;
            default:
                argCount = 1;
                break;
        }

        Object[] args = new Object[argCount];
        switch (index) {
            case 1:
            case 2:
                break;
            case 4:
            case 7:
                args[0] = "1";
                break;
            default:
                args[0] = "0";
                break;
        }

        String message = String.format(format, args);
        RuntimeException exception;
        switch (index) {
            case 1:
            case 2:
                exception = new IllegalStateException(message);
                break;
            default:
                exception = new IllegalArgumentException(message);
                break;
        }

        throw exception;
    }

    @Override
    public String toText(@NotNull Object entry) {
        return this.formatLfs((ReadOnlyVcsNode)entry);
    }

    @Override
    public int compare(@NotNull Object mine, @NotNull Object theirs, boolean ascending) {
        return this.compareLfsEntries((ReadOnlyVcsNode)mine, (ReadOnlyVcsNode)theirs, ascending);
    }
}
