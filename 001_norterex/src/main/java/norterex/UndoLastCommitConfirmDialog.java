/*
 * Option dialog for the undo confirmation; its constructor removes the further-information item.
 */
package norterex;

class UndoLastCommitConfirmDialog extends OptionDialog {
	UndoLastCommitConfirmDialog(
			UndoLastCommitCommand action, String key, String title, String message, String details, String undoLabel, boolean pushed, ShellScope scope) {
		super(key, title, message, details, undoLabel, pushed, scope);
		this.updateUniqueItem(ComponentKind.dialogFutherInformation, ListenerChange.remove);
	}
}
