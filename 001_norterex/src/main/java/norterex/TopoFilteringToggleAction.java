/*
 * Checkbox action that writes one toggled value to both the graph settings and the log filter.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Toggles the always-include-merges flag together with the topological filtering setting.
 */
final class TopoFilteringToggleAction extends Action {

  @NotNull
  private final LogGraphFilter flagTarget;
  @NotNull
  private final GraphSettings selectionModel;

  public TopoFilteringToggleAction(@NotNull LogGraphFilter flagTarget, @NotNull GraphSettings selectionModel) {
    this.flagTarget = flagTarget;
    this.selectionModel = selectionModel;
    setSelectable(true);
    syncWithFlag();
  }

  @Override
  protected void execute() {
    // The new value is the inverse of the current check state. Afterwards the check state is
    // re-read from the filter, not from the settings.
    boolean enabled = !isSelected();
    selectionModel.setTopoFiltering(enabled);
    flagTarget.setAlwaysIncludeMerges(enabled);
    syncWithFlag();
  }

  private void syncWithFlag() {
    setSelected(flagTarget.isAlwaysIncludeMerges());
  }
}
