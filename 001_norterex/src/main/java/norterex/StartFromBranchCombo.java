/*
 * Combo for choosing the main branch to start from; each item is shown by its head name without
 * remote prefix.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class StartFromBranchCombo
extends ChoiceField {
    StartFromBranchCombo(FeatureStartDialog featureStartDialog, ComboField comboField) {
        super(comboField);
    }

    @NotNull
    protected String formatBranch(@NotNull CommitRelation branch) {
        return branch.getHead().getNameWithoutRemote();
    }

    @Override
    @NotNull
    protected String formatItem(@NotNull Object object) {
        return this.formatBranch((CommitRelation)object);
    }
}
