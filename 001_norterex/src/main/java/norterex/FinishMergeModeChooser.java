/*
 * Builds the labels for the merge strategies in the finish-release combo. Each label ends with the
 * branch name given at construction, and FlowFinishReleaseDialog passes the master branch as that
 * name.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class FinishMergeModeChooser extends ChoiceField<MergeStrategy> {
    final String branchName;

    FinishMergeModeChooser(FlowFinishReleaseDialog d, ComboField cb, String bn) {
        super(cb);
        this.branchName = bn;
    }

    @Override
    protected @NotNull String formatItem(@NotNull MergeStrategy mode) {
        if (mode == MergeStrategy.FF_ONLY) {
            return "Fast-forward only " + branchName;
        }
        if (mode == MergeStrategy.SQUASH) {
            return "Squash " + branchName;
        }
        if (mode == MergeStrategy.NO_FF) {
            return "Merge " + branchName;
        }
        // Only the three strategies that the dialog lists have labels, so any other value that
        // reaches this point throws BugException.
        throw new BugException();
    }
}
