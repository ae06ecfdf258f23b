/*
 * Its resetCache override registers an UndoLastCommitTask, built from the command's repository and
 * change callback, under the undo name.
 */
package norterex;

class UndoLastCommitOkAction extends OptionHandler2 {
	final UndoLastCommitCommand command;

	UndoLastCommitOkAction(UndoLastCommitCommand command) {
		this.command = command;
	}

	@Override
	protected void resetCache() {
		this.command.operationFactory.registerCommand(
				new UndoLastCommitTask(this.command.repository, this.command.context.getChangeCallback()),
				new OperationName(UndoCommitTexts.getName()));
	}
}
