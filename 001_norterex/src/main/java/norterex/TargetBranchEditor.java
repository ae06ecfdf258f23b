/*
 * Choice field over a combo that lists target branches by display name. formatItem casts each
 * item, so every item must be a CommitRef3.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class TargetBranchEditor extends ChoiceField {

    TargetBranchEditor(CreateReviewPullRequestDialog dialog, ComboField comboField) {
        super(comboField);
    }

    protected @NotNull String getBranchName(@NotNull CommitRef3 branch) {
        return branch.getDisplayName();
    }

    @Override
    protected @NotNull String formatItem(@NotNull Object item) {
        return this.getBranchName((CommitRef3)item);
    }
}
