/*
 * Works out which actions a drag can offer when it is dropped onto a branch node, and shows them
 * as a menu on drop. Both canDrop and drop look up the target repository and then call
 * buildDropActions, so the check and the menu always come from the same rules. canDrop succeeds
 * only when that list is not empty. drop passes the list to the DropMenuBuilder. Actions come from
 * two sources: a single dragged RepoContextSource, and dragged commit entries. The commit actions
 * are only offered when the branch's ref is the repository head.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.Nullable;

final class CommentDropHandler implements NodeDropHandler {

	private final DropMenuBuilder	sink;
	private final LogWindowSelection	target;
	private final ActionContext3	context;

	public CommentDropHandler(final DropMenuBuilder sink, final LogWindowSelection target, final ActionContext3 context) {

		this.sink = sink;
		this.target = target;
		this.context = context;
	}

	@Override
	public boolean canDrop(final ColumnRendererFactory item, final Object data, final boolean persist,
			final DropTargetEvent ev) {

		final RepositoryInfo repository = this.target.findRepository(false);
		if (repository == null) {
			return false;
		}
		// Built again in drop with the same inputs, so the menu matches what was accepted here.
		final List<Runnable> actions = buildDropActions(item, data, repository);
		return actions.size() > 0;
	}

	@Override
	public void drop(final ColumnRendererFactory item, final Object data, final Point location, final boolean up,
			final DropTargetEvent ev) {

		final RepositoryInfo repository = this.target.findRepository(false);
		if (repository == null) {
			return;
		}
		final List<Runnable> actions = buildDropActions(item, data, repository);
		this.sink.showDropMenu(actions);
	}

	private List<Runnable> buildDropActions(final ColumnRendererFactory item, final Object data, final RepositoryInfo repository) {

		// Only BranchNode targets yield actions; any other item gets an empty list, so canDrop
		// returns false for it.
		if (item instanceof BranchNode) {
			final BranchNode branchNode = (BranchNode) item;
			final DropTargetInfo tracker = new DropTargetInfo(branchNode.getRepository(), branchNode.getState(),
					branchNode.getBranchState(), branchNode.isFlagged());

			final CommitRef3 target = branchNode.getState();

			// Both kinds are read from the same data independently, so one drag may contribute
			// source actions and commit actions together.
			final RepoContextSource source = findSingleComment(data);
			final List<CommitNodeInfo> commits = extractCommentItems(data);

			final List<Runnable> actions = new ArrayList<>();
			if (source != null) {
				actions.addAll(this.sink.buildActions(Collections.<RepoContextSource> singletonList(source), tracker, repository, this.context));
			}
			if (commits.size() > 0) {
				// Commit actions apply only when dropping onto the head ref; on any other branch
				// only the source action, if any, is offered.
				if (target.equals(repository.getHead())) {
					actions.addAll(this.sink.buildDropActions(commits, tracker, repository, this.context));
				}
			}
			return actions;
		}
		return Collections.emptyList();
	}

	/**
	 * The data is assumed to be a List. Holders are unwrapped and only CommitNodeInfo items are
	 * kept.
	 */
	private List<CommitNodeInfo> extractCommentItems(final Object data) {

		@SuppressWarnings("unchecked")
		final List<Object> list = (List<Object>) data;
		final List<CommitNodeInfo> result = new ArrayList<>();
		for (Object object : list) {
			// Wrapped rows are unwrapped before the type check, so wrapped and bare commit entries
			// are both collected.
			if (object instanceof GraphRowItem) {
				object = ((GraphRowItem) object).getData();
			}
			if (object instanceof CommitNodeInfo) {
				result.add((CommitNodeInfo) object);
			}
		}
		return result;
	}

	@Nullable
	private static RepoContextSource findSingleComment(final Object data) {

		if (data instanceof List) {
			final List list = (List) data;

			final List<RepoContextSource> comments = new ArrayList<RepoContextSource>();
			for (final Object object : list) {
				if (object instanceof RepoContextSource) {
					comments.add((RepoContextSource) object);
				}
			}
			// Exactly one source is required: a drag holding none, or two or more, produces no
			// source action.
			if (comments.size() == 1) {
				return comments.getFirst();
			}
		}
		return null;
	}
}
