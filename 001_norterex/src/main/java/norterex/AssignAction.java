package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Assigns the shortcut entered in the input field to the selected commands; enabled while a
 * shortcut is entered and at least one command is selected.
 */
class AssignAction extends SelectionFilter<AssignmentHolder> {

  final ShortcutsPreferencePage owner;

  AssignAction(ShortcutsPreferencePage owner, AssignmentHolder aHolder) {
    super(aHolder);
    this.owner = owner;
  }

  @Override
  protected boolean accepts(@NotNull AssignmentHolder aHolder) {
    // Besides the superclass check, a null value means no shortcut is entered, and at least one
    // command must be selected.
    return super.accepts(aHolder) && aHolder.getValue() != null && aHolder.getSelectedItems().size() >= 1;
  }

  @Override
  protected void execute(@NotNull AssignmentHolder aHolder) {
    owner.assignShortcut(aHolder.getSelectedItems());
  }
}
