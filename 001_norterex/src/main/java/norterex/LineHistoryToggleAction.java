/*
 * A check-style action that mirrors the model's line-history visibility. A model-view-changed
 * listener keeps the check mark in step when the view changes elsewhere.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class LineHistoryToggleAction extends Action {

  private final BlameModel model;
  private final DiffPreferences preferences;

  public LineHistoryToggleAction(@NotNull BlameModel models, @NotNull DiffPreferences pref) {
    model = models;
    preferences = pref;

    setSelectable(true);

    model.getEvents().register((t) -> {
      updateState();
    }, new String[] {"model-view-changed"});
    updateState();
  }

  @Override
  protected void execute() {
    final boolean e = !model.isLineHistoryVisible();
    // The model is updated first so the view reflects the change, then the choice is saved to the
    // preferences.
    model.setLineHistoryVisible(e);
    updateState();
    preferences.setLineHistoryVisible(e);
  }

  private void updateState() {
    setSelected(model.isLineHistoryVisible());
    refreshState();
  }
}
