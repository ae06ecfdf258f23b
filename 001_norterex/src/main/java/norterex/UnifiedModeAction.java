package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Shows the unified view of a DiffPanel and remembers it as the preferred view. It is shown
 * selected while the unified view is the current one.
 */
final class UnifiedModeAction extends Action {
  private final DiffPanel panel;

  UnifiedModeAction(@NotNull final DiffPanel panel, @NotNull final Lifecycle refresher, final boolean radio) {
    this.panel = panel;
    setSelectable(true);
    setRadio(radio);
    // The selection is refreshed each time the lifecycle notifies its listeners.
    refresher.addListener(this::refreshState);
  }

  @Override
  protected void execute() {
    // The preference is stored before switching, so the unified view is preferred from then on.
    this.panel.propertyStore.putBoolean("changesView.unified", true);
    this.panel.switchView(this.panel.unifiedControl);
  }

  @Override
  protected void update() {
    // With no container yet, the action shows as not selected.
    setSelected(this.panel.container != null && this.panel.container.getCurrentCard() == this.panel.unifiedControl);
  }
}
