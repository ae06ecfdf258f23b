/*
 * Left pane of the comparison. Its top control comes from the model's createLeftControl, its
 * indicator is a line-number ruler, and its top and bottom lines follow the owner's showLines
 * flag.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class LeftSidePane extends SidePane {
  final DiffGroupOwner owner;

  LeftSidePane(
      DiffGroupOwner owner,
      String label,
      Composite parent,
      RowStyler rowStyler,
      FontSettings translator,
      DiffCounts diffCounts,
      CompareColorScheme scheme)
  {
    // Set before the super call, because the super constructor already asks for the top control.
    this.owner = owner;
    super(label, parent, rowStyler, translator, diffCounts, scheme);
  }

  @Override
  @NotNull
  protected ListCanvas createIndicator(@NotNull Composite parent) {
    return new LineNumberRuler(parent, this);
  }

  @Override
  protected Control createTopControl(@NotNull Composite parent) {
    return owner.model.createLeftControl(parent);
  }

  @Override
  protected Boolean getSideOverride() {
    // Forces FALSE while the owner is left-aligned and otherwise returns null, giving no override.
    return owner.leftAligned ? Boolean.FALSE : null;
  }

  @Override
  protected boolean isTopLineNeeded() {
    return owner.showLines;
  }

  @Override
  protected boolean isBottomLineNeeded() {
    return owner.showLines;
  }
}
