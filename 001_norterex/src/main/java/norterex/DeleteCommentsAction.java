/*
 * Deletes selected review comments after confirmation. On execute it copies the list, drops
 * entries that have a discussion, and then either shows a warning that nothing is left or opens a
 * confirmation dialog. The dialog's affirm action is a DeleteConfirmTask that carries the filtered
 * list.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

final class DeleteCommentsAction extends Action {

	private final List comments;

	final RepositoryInfo database;

	final ActionContext3 reviewContext;

	public DeleteCommentsAction(@NotNull List comments, @NotNull RepositoryInfo database, @NotNull ActionContext3 reviewContext) {
		super();

		// The constructor asserts a non-empty list, so at least one comment must be passed in.
		Assertions.assertTrue(comments.size() > 0);
		this.comments = comments;
		this.database = database;
		this.reviewContext = reviewContext;
		setText(UiStrings.ellipsize("Delete"));
	}

	@Override
	protected void execute() {
		// Filtering works on a copy, so the list held by the action stays intact and each execute
		// filters it again.
		List list = new ArrayList(comments);

		Iterator iterator = list.iterator();
		while (iterator.hasNext()) {
			if (((ReviewNoteEntry)iterator.next()).hasDiscussion()) {
				iterator.remove();
			}
		}

		ShellScope scope = reviewContext.getShellScope();
		if (list.isEmpty()) {
			MessageDialogs.showWarningLater("sgReviewPullRequestVoteDeleteDeletedAlready", "Delete Comment", "Comments are deleted already.", "There are no more comments which can be deleted.", false, scope, new ComponentKind[0]);
		}
		else {
			String message;
			String dialogId;
			// A single comment names its author's contact in the question and uses its own dialog
			// id; otherwise the count is shown, e.g. 3 gives "delete 3 comments?".
			if (list.size() == 1) {
				message = "Do you really want to delete comment from '" + ((ReviewNoteEntry)list.getFirst()).getAuthor().getContact() + "'?";
				dialogId = "sgReviewPullRequestVoteDeleteConfirm";
			}
			else {
				message = "Do you really want to delete " + list.size() + " comments?";
				dialogId = "sgReviewPullRequestVotesDeleteConfirm";
			}

			OptionDialog dialog = new OptionDialog(dialogId, "Delete Comment", message, "Comments can't be restored after deletion.", "Delete Comment", true, scope);
			dialog.setAffirmAction(new DeleteConfirmTask(this, scope, list));
		}
	}
}
