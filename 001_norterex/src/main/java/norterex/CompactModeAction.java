package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Switches compact mode of a DiffPanel's model, which DiffPanel.setModel reads back from the same
 * preference. It is shown selected while compact mode is on.
 */
final class CompactModeAction extends Action {
  private final DiffPanel panel;

  /**
   * The radio flag shows the action as a radio item. Each refresher event updates the selected
   * state.
   */
  CompactModeAction(@NotNull final DiffPanel panel, @NotNull final Lifecycle refresher, final boolean radio) {
    this.panel = panel;
    setSelectable(true);
    setRadio(radio);
    refresher.addListener(this::refreshState);
  }

  @Override
  protected boolean isEnabled() {
    return this.panel.model != null;
  }

  @Override
  protected void execute() {
    // Only runs while enabled, that is while the panel has a model.
    final boolean compact = !this.panel.model.isCompact();
    // The preference is written as well as the model, so setModel later reads the same value.
    this.panel.propertyStore.putBoolean("changesView.compact", compact);
    this.panel.model.setCompact(compact);
    this.panel.refresh();
  }

  @Override
  protected void update() {
    setSelected(this.panel.model != null && this.panel.model.isCompact());
  }
}
