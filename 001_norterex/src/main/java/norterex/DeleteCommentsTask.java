/*
 * Background review action that deletes the notes behind the comments held by the
 * DeleteConfirmTask that created it.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("unchecked")
class DeleteCommentsTask extends AbstractReviewAction {

	final DeleteConfirmTask ownerTask;

	DeleteCommentsTask(DeleteConfirmTask task, RepoPaths paths, ShellScope scope) {
		super(paths, scope);
		this.ownerTask = task;
	}

	@Override
	protected void performReview(
			@NotNull RepositoryClient client,
			@NotNull PersonIdent2 person,
			@NotNull CommandOutputSink output,
			@NotNull RepositoryChangeListener listener,
			@NotNull ProgressSink progress,
			@NotNull Flag flag,
			@NotNull ShellScope scope)
			throws GitException
	{
		List list = new ArrayList();

		ReviewNoteEntry entry;
		// Each entry is read in the loop body and its note is added in the update clause; all
		// collected notes are then removed in a single deleteNotes call.
		for (Iterator iterator = ownerTask.comments.iterator(); iterator.hasNext(); list.add(entry.getNote())) {
			entry = (ReviewNoteEntry) iterator.next();
		}

		ClientSession session = new ClientSession(client);
		session.deleteNotes(list, null);
	}
}
