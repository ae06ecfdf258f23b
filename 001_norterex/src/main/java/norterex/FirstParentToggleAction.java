package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

/**
 * Toggles showing only first parents in the graph.
 */
final class FirstParentToggleAction extends Action {

  private final LogGraphPresenter model;

  public FirstParentToggleAction(@NotNull LogGraphPresenter model) {
    this.model = model;
    setSelectable(true);
    syncWithModel();
  }

  @Override
  protected void execute() {
    // The new state is the inverse of the checkbox, which was last synced from the model.
    boolean extended = !isSelected();

    model.setShowOnlyFirstParents(extended);
    // Turning first parents only on refreshes with DEFAULT, turning it off with RESET.
    model.refreshInternal(
    	extended ? GraphUpdateMode.DEFAULT : GraphUpdateMode.RESET, 
    	false,
    	null,
    	Collections.emptySet()
    );

    // Re-reads the model so the checkbox shows what the model actually holds.
    syncWithModel();
  }

  private void syncWithModel() {
    setSelected(model.isShowOnlyFirstParents());
  }
}
