/*
 * Reset action for the selected properties. It is enabled when at least one row is selected and
 * asks for confirmation with text worded for one or many properties. It then hands the selected
 * set to ApplyPropertiesTask as the dialog's handler.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

class ResetPropertiesAction extends SelectionFilter<SelectionModel> {
  final LowLevelPropertiesPage owner;

  ResetPropertiesAction(LowLevelPropertiesPage page, SelectionModel selection) {
    super(selection);
    this.owner = page;
    this.setText(UiStrings.ellipsize("Reset"));
    // Bound to the primary modifier plus key code 90.
    this.setKeyStroke(ControlLayout.keyStroke(ShortcutKeys.primaryModifier, 90));
    // Computes the initial enabled state from the current selection.
    this.refreshState();
  }

  @Override
  protected boolean accepts(@NotNull SelectionModel selection) {
    return super.accepts(selection) && selection.getSelectionCount() > 0;
  }

  @Override
  protected void execute(@NotNull SelectionModel selection) {
    Set selectedProperties = selection.getSelectedItems();
    // An empty selection returns without showing a dialog.
    if (selectedProperties.isEmpty()) {
      return;
    }

    int amount = selectedProperties.size();
    String title;
    String info;
    // A single property is named by its key. For example, three selected properties give 'Do you
    // want to reset 3 system properties to their defaults?'.
    if (amount == 1) {
      title = "Do you want to reset property '" + ((Property)selectedProperties.iterator().next()).getKey() + "' to its default?";
      info = "The new value will be active after restarting " + AppInfo.getName() + ".";
    } else {
      title = "Do you want to reset " + amount + " system properties to their defaults?";
      info = "The new values will be active after restarting " + AppInfo.getName() + ".";
    }

    OptionDialog fragment = new OptionDialog("scPropertiesReset", "Reset Properties", title, info, "Reset", false, this.owner.owner);
    fragment.show(new ApplyPropertiesTask(this, selectedProperties));
  }
}
