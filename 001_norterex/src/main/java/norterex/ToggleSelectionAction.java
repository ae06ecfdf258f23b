package norterex;

/**
 * Toggles the items of the owner's current (row) selection: if any of them is unselected, all of
 * them get selected, otherwise all get deselected.
 */
class ToggleSelectionAction extends Action
{
  final SelectionActions owner;

  ToggleSelectionAction(SelectionActions owner, String label)
  {
    super(label);
    this.owner = owner;
  }

  @Override
  protected boolean isEnabled()
  {
    // The action is disabled when the selection is empty.
    return super.isEnabled() && !this.owner.getSelectedItems().isEmpty();
  }

  @Override
  protected void execute()
  {
    java.util.Collection items = this.owner.getSelectedItems();
    // The selection is read once, so the test and the change apply to the same items. Example: all
    // items selected means all get deselected.
    this.owner.setSelected(this.owner.isAnyUnselected(items), items);
  }
}
