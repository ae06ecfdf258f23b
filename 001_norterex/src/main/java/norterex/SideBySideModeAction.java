package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Shows the side by side view of a DiffPanel and remembers it as the preferred view. It is shown
 * selected while the side by side view is the current one.
 */
final class SideBySideModeAction extends Action {
  private final DiffPanel panel;

  /**
   * With radio, it belongs to a group of exclusive view actions; each refresher event updates its
   * selection.
   */
  SideBySideModeAction(@NotNull final DiffPanel panel, @NotNull final Lifecycle refresher, final boolean radio) {
    this.panel = panel;
    setSelectable(true);
    setRadio(radio);
    refresher.addListener(this::refreshState);
  }

  @Override
  protected void execute() {
    // Stored before switching, so later panels open in the side by side view.
    this.panel.propertyStore.putBoolean("changesView.unified", false);
    this.panel.switchView(this.panel.sideBySideControl);
  }

  @Override
  protected void update() {
    // Without a container no view is shown, so the action is not selected.
    setSelected(this.panel.container != null && this.panel.container.getCurrentCard() == this.panel.sideBySideControl);
  }
}
