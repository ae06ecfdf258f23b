/*
 * Action that empties the owning page's shortcut field by setting its value to null.
 */
package norterex;

/**
 * Clears the shortcut input field.
 */
class ClearShortcutFieldAction extends Action {

  final ShortcutsPreferencePage owner;

  ClearShortcutFieldAction( ShortcutsPreferencePage creator ) {
    super();
    this.owner = creator;
  }

  @Override
  protected void execute() {
    owner.shortcutField.setCurrentValue(null);
  }

}
