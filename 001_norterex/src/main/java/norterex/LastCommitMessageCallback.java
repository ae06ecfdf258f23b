/*
 * Runs when the edit dialog is confirmed and registers a SetCommitMessageOperation with the
 * dialog's current text for the owner's repository, named by the edit title.
 */
package norterex;

class LastCommitMessageCallback extends OptionHandler2 {
	final CommitMessageEditDialog dialog;
	final EditLastCommitMessage owner;

	LastCommitMessageCallback(EditLastCommitMessage owner, CommitMessageEditDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	protected void resetCache() {
		owner.context.getCommandContext().registerCommand(new SetCommitMessageOperation(owner.repository, dialog.getMessage()), new OperationName(EditCommitTexts.getEditTitle()));
	}
}
