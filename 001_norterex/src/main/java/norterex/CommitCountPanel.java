/*
 * Builds a small themed SWT panel holding one centered label and updates that label with how many
 * commits are selected. createControl must run before setCount, because setCount writes to the
 * label created there.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

public final class CommitCountPanel {
  private final CursorManager owner;

  private Label countLabel;

  public CommitCountPanel(@NotNull CursorManager owner) {
    this.owner = owner;
  }

  /**
   * The panel is registered with the owning cursor manager before its label is added. The label
   * goes into the grid's current cell, spanning one column and one row.
   */
  public Control createControl(Composite parent) {
    Composite panel = WidgetFactory.createPanel(parent);
    ThemeUtils.setSkinClass("list", panel);
    panel.setBackgroundMode(2);

    this.owner.addControl(panel);

    this.countLabel = new Label(panel, 0);
    ThemeUtils.setSkinClass("own", this.countLabel);
    this.countLabel.setForeground(ThemeUtils.getColor("table.auxiliary.foregroundLight", parent.getDisplay()));

    GridBuilder gridBuilder = GridBuilder.create(panel);
    gridBuilder.add(this.countLabel, gridBuilder.currentColumn(), gridBuilder.currentRow(), 1, 1, Alignment.CENTER, Alignment.CENTER);

    return panel;
  }

  /**
   * A count above zero yields a count message; for example, 3 gives "3 commits selected.". Zero or
   * a negative count gives the no-selection text. requestLayout lets the parent re-lay out for the
   * new text length.
   */
  public void setCount(int count) {
    if (count > 0)
      this.countLabel.setText(count + " commits selected.");
    else {
      this.countLabel.setText("No commit selected.");
    }

    this.countLabel.requestLayout();
  }
}
