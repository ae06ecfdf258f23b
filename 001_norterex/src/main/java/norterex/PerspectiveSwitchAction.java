/*
 * A radio action for one blame view kind. A null result from getPerspectiveState means the kind is
 * available. Otherwise the pair holds a message and whether the action stays enabled. updateState
 * runs on each model-view-changed event and after execute, and keeps the selection, enabled flag
 * and tooltip current.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class PerspectiveSwitchAction extends Action {

  private final BlameViewKind perspective;
  private final BlameModel model;
  private final DiffPreferences preferences;
  private final ShellScope owner;
  private String cachedTooltip;

  public PerspectiveSwitchAction(@NotNull BlameViewKind pk, @NotNull BlameModel bm, @NotNull DiffPreferences prefs, @NotNull ShellScope parent) {
    perspective = pk;
    model = bm;
    preferences = prefs;

    owner = parent;
    setSelectable(true);
    setRadio(true);

    model.getEvents().register((t) -> {
      updateState();
    }, new String[] {"model-view-changed"});
    updateState();

    addPropertyListener((str) -> {
      if (cachedTooltip == null && "ToolTip".equals(str)) {
        updateTooltip(model.getPerspectiveState(pk));
      }
    });
  }

  @Override
  protected void execute() {
    final Pair state = model.getPerspectiveState(perspective);
    if (state != null) {
      if (!(Boolean) state.second) {
        // !enabled, see #updateState
        return;
      }

      // Here the action is enabled but blocked, so the user is warned. Publishing
      // model-view-changed makes every listener, this one included, re-read the unchanged view
      // kind.
      MessageDialogs.showWarningLater("dgSetPerspectiveCantSwitch", getText(), "Can't switch perspective.", (String) state.first, false, owner);
      model.getEvents().publish("model-view-changed");
      return;
    }

    model.setViewKind(perspective);
    // Only the two blame kinds record a preference: choosing blame stores true in both preferences
    // and model, and blameOrigin stores false.
    if (perspective == BlameViewKind.blame || perspective == BlameViewKind.blameOrigin) {
      final boolean b = perspective == BlameViewKind.blame;
      preferences.setPreferSimpleBlamePerspective(b);
      model.setPreferSimpleBlamePerspective(b);
    }
    updateState();
  }

  private void updateState() {
    setSelected(model.getViewKind() == perspective);

    final Pair state = model.getPerspectiveState(perspective);
    setEnabled(state == null || (Boolean) state.second);

    updateTooltip(state);
    refreshState();
  }

  private void updateTooltip(@Nullable Pair flag) {
    // The first tooltip read is kept as the base, so messages never stack. A base "Blame" with
    // message "No file" gives "Blame\n\nNo file", and a null state later restores "Blame".
    if (cachedTooltip == null) {
      cachedTooltip = getToolTipText();
    }
    String text = cachedTooltip;

    if (flag != null) {
      final String message = (String) flag.first;
      text = cachedTooltip + "\n\n" + message;
    }
    setToolTipText(text);
  }
}
