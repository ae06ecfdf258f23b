package norterex;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The line below a two-way compare view that tells whether the compared texts differ.
 */
final class CompareStatusBar {
  private final Label label;

  CompareStatusBar(@NotNull Composite parent) {
    label = WidgetFactory.createLabel(parent);
  }

  @NotNull
  public Control getControl() {
    return label;
  }

  /**
   * This status bar hosts no actions, so there is no panel for the view's apply actions.
   */
  @Nullable
  public ManagedPanel createPanel(@NotNull AbstractGroupAction groupAction) {
    return null;
  }

  public void update(boolean emptyCompare) {
    label.setText(emptyCompare ? "No differences" : "");
    refresh();
  }

  public void setFont(@Nullable Font font) {
    label.setFont(font);
    refresh();
  }

  public void refresh() {
    label.getParent().layout(new Control[]{label});
  }
}
