/*
 * Option dialog that asks whether to cherry-pick only the chosen files; its constructor removes
 * the headline component after the base setup.
 */
package norterex;

class CherryPickConfigDialog extends OptionDialog {
    CherryPickConfigDialog(CherryPicker cp, String appName, String title, String message, String details, String checkBoxLabel, boolean checkBoxChecked, ShellScope scope) {
        super(appName, title, message, details, checkBoxLabel, checkBoxChecked, scope);
        this.updateUniqueItem(ComponentKind.dialogHeadline, ListenerChange.remove);
    }
}
