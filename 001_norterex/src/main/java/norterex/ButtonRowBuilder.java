/*
 * Creates one SWT button per action in a row layout, putting a gap between neighbouring buttons or
 * a new row after a requested group break, and records each button in the caller's list.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ButtonRowBuilder {
  private final List buttons;
  private final Composite parent;

  final LayoutBuilder rowLayout;
  private boolean pendingBreak;

  ButtonRowBuilder(List buttons, @NotNull Composite parent) {
    this.buttons = buttons;
    this.parent = parent;
    rowLayout = LayoutBuilder.of(parent);
  }

  final void addButton(@Nullable Action action) {
    if (action == null) {
      return;
    }
    prepareSpacing();
    Button button = ButtonFactory.create(action, parent);
    rowLayout.add(button);
    buttons.add(button);
  }

  final void markGroupBreak() {
    pendingBreak = true;
  }

  /**
   * The first button gets no spacing, and the next button added consumes a pending break.
   */
  private void prepareSpacing() {
    if (rowLayout.size() > 0) {
      if (pendingBreak) {
        rowLayout.newRow();
        pendingBreak = false;
      } else {
        rowLayout.addGap();
      }
    }
  }
}
