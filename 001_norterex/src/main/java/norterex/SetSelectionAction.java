/*
 * An action that sets every item of its owner to one fixed state; Select All and Deselect All
 * differ only by the selected flag.
 */
package norterex;

class SetSelectionAction extends Action
{
  final boolean selected;
  final SelectionActions owner;

  SetSelectionAction(SelectionActions owner, String label, boolean selected)
  {
    super(label);
    this.owner = owner;
    this.selected = selected;
  }

  @Override
  protected void execute()
  {
    // Always applies to all items, not only to the current selection.
    this.owner.setSelected(this.selected, this.owner.getAllItems());
  }
}
