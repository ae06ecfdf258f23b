/*
 * Wraps a two-choice button that switches between changed files and all files, and keeps it in
 * step with a shared filter state: the button starts at the state's current index, and each
 * selection writes the chosen index back.
 */
package norterex;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

final class ChangedFilesSwitch {

  private final ChoiceButton switchControl;

  public ChangedFilesSwitch(FileFilterState filterController, Composite parent) {
    this.switchControl = new ChoiceButton(parent, "Changed files", "All files");

    // The filter state only holds indices 0 and 1, so the button must offer exactly two choices.
    Assertions.assertTrue(switchControl.getCount() == 2);

    switchControl.setSelectedIndex(filterController.getState());

    switchControl.addListener(SWT.Selection, event ->
      filterController.setState(switchControl.getSelectedIndex())
    );
  }

  public Control getControl() {
    return switchControl;
  }

  public void setChangeListener(Consumer listener) {
    switchControl.setOnSelect(listener);
  }

}
