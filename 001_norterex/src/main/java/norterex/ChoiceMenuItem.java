package norterex;

/** Choice menu item. */
class ChoiceMenuItem extends Action {

  /** Owner. */
  final ChoiceButton owner;

  /** Index. */
  final int index;

  /** Creates new menu item. */
  ChoiceMenuItem(ChoiceButton owner, String label, int index) {
    super(label);
    this.owner = owner;
    this.index = index;
    setSelectable(true);
    setRadio(true);
    // Only the item matching the current index starts checked.
    setSelected(index == owner.selectedIndex);
  }

  /** {@inheritDoc} */
  @Override
  protected void execute() {
    // Goes through setSelectedIndex so choosing the current item fires no event.
    owner.setSelectedIndex(index);
  }
}
