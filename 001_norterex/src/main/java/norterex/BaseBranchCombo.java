/*
 * Combo field whose items are CommitRef3 branches, each shown by its display name. formatItem
 * casts every item, so only CommitRef3 values may be set as items.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * Dropdown for choosing the branch a new branch is based on.
 */
class BaseBranchCombo extends ChoiceField {
    BaseBranchCombo(BranchNameDialog dialog, String label, Composite parent) {
        super(label, parent);
    }

    @NotNull
    protected String describeBranch(@NotNull CommitRef3 branch) {
        String name = branch.getDisplayName();

        return name;
    }

    @Override
    @NotNull
    protected String formatItem(@NotNull Object item) {
        return this.describeBranch((CommitRef3)item);
    }
}
