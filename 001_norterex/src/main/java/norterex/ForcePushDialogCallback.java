/*
 * Dialog handler whose getValueSynchronized override unchecks the given force-push check box;
 * resetCache does nothing.
 */
package norterex;

class ForcePushDialogCallback extends OptionHandler2 {
  final CheckBoxField checkBox;
  ForcePushDialogCallback(CheckBoxField checkBox) {
    this.checkBox = checkBox;
  }

  @Override
  protected void resetCache() {
  }

  @Override
  protected void getValueSynchronized() {
    this.checkBox.setChecked(false);
  }
}
