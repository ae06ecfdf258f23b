/*
 * Affirm handler for the delete dialog: resetCache registers a DeleteCommentsTask with the owning
 * action's command context and passes itself, so the task can read the confirmed comment list.
 */
package norterex;

import java.util.List;

class DeleteConfirmTask extends OptionHandler2 {

	final ShellScope reviewContext;

	final List comments;

	final DeleteCommentsAction owner;

	DeleteConfirmTask(DeleteCommentsAction owner, ShellScope reviewContext, List comments) {
		super();
		this.owner = owner;
		this.reviewContext = reviewContext;
		this.comments = comments;
	}

	@Override
	protected void resetCache() {
		owner.reviewContext.getCommandContext().registerCommand(
				new DeleteCommentsTask(this, owner.database, reviewContext),
				new OperationName("Delete Comment")
		);
	}
}
