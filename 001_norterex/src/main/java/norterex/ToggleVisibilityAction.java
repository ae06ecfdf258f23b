/*
 * Flips the saved toolbar visibility, updates the check mark, and shows or hides the panel's
 * control to match.
 */
package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class ToggleVisibilityAction extends Action {

  private final PanelHolder panel;
  private final LayoutPreferences visibility;

  public ToggleVisibilityAction(@NotNull PanelHolder p, @NotNull LayoutPreferences vs) {
    panel = p;
    visibility = vs;

    setRadio(true);
    updateChecked(vs);
  }

  @Override
  protected void execute() {
    final boolean show = !visibility.isShowToolbar();

    visibility.setShowToolbar(show);
    updateChecked(visibility);

    Control control = panel.getControl();
    control.setVisible(show);
    // Requesting a shell layout lets the surrounding controls take up or give back the control's
    // space.
    control.getShell().requestLayout();
  }

  private void updateChecked(@NotNull LayoutPreferences vs) {
    setSelected(vs.isShowToolbar());
  }
}
