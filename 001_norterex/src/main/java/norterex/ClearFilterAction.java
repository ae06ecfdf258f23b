package norterex;

/**
 * Clears the shortcut input field. Despite its name, it does not touch the table filter.
 */
class ClearFilterAction extends Action {

  final ShortcutsPreferencePage owner;

  ClearFilterAction( ShortcutsPreferencePage creator ) {
    super();
    this.owner = creator;
  }

  @Override
  protected void execute() {
    owner.shortcutField.setCurrentValue(null);
  }

}
