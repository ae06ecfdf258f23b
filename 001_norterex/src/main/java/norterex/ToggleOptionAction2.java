/*
 * Radio-style action over a BranchSelectionModel that re-evaluates its check mark on construction
 * and on every model notification, while execute only writes the expected value into the model.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Checked when the model's enabled state equals expected; performing sets the state
 * to expected.
 */
class ToggleOptionAction2 extends Action {
    private final BranchSelectionModel model;
    private final boolean expected;

    public ToggleOptionAction2(@NotNull BranchSelectionModel model, boolean expected) {
        this.model = model;
        this.expected = expected;
        this.setSelectable(true);
        this.setRadio(true);
        this.updateChecked();
        model.addListener(selection -> this.updateChecked());
    }

    @Override
    protected void execute() {
        this.model.setEnabled(this.expected);
    }

    /**
     * Shared by the constructor and the listener so both compute the check mark the same way.
     */
    private void updateChecked() {
        this.setSelected(this.model.isEnabled() == this.expected);
    }
}
