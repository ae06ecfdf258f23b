/*
 * Confirmation dialog shown before pushed commits are rewritten; it forwards all arguments to
 * OptionDialog.
 */
package norterex;

class ModifyPushedConfirmDialog extends OptionDialog {
    ModifyPushedConfirmDialog(String key, String title, String headerText, String descText, String optionText, boolean ok, ShellScope scope) {
        super(key, title, headerText, descText, optionText, ok, scope);
    }

    @Override
    protected boolean canAddUniqueItem(ComponentKind item) {
        // Only the window title counts as a unique item.
        return item == ComponentKind.windowTitle;
    }
}
