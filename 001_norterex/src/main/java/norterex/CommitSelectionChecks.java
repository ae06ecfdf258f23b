/*
 * Checks how many nodes a selection holds before a cherry-pick or revert, and throws
 * ValidationException with a user-facing message when the count is wrong.
 */
package norterex;

import java.util.List;

/**
 * Various utility methods used while validating commit selections.
 */
public final class CommitSelectionChecks {
    /**
     * Any non-empty list passes; only an empty one is rejected.
     */
    public static void checkCherryPickSelection(final List nodes) throws ValidationException {
        if (nodes.isEmpty()) {
            throw new ValidationException(
                    "Select the commit to be cherry-pick-merged into the Working Tree."
            );
        }
    }

    /**
     * Accepts exactly one node; zero nodes and two or more nodes throw different messages.
     */
    public static void checkRevertSelection(final List nodes) throws ValidationException {
        if (nodes.isEmpty()) {
            throw new ValidationException(
                    "Select the commit to be reverted into the Working Tree."
            );
        } else if (nodes.size() > 1) {
            throw new ValidationException(
                    "It's only possible to revert one commit at one time."
            );
        }
    }
}
