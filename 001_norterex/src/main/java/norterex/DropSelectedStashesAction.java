/*
 * Repository action that drops stashes. It is enabled only when a repository exists and the node
 * selection reports all items. It is available in a branches context whose branch node can stash.
 * When run, it either shows a hint to select a stash or checks HEAD and passes the whole list to
 * StashActions.dropStashes.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class DropSelectedStashesAction extends RepositoryActionBase {

	public DropSelectedStashesAction(final @NotNull ActionContext2 actionEnvironment, final @NotNull ActionOptions actionHandler) {
		super(actionEnvironment, actionHandler);
	}


	@Override
	public boolean isEnabledFor(final @NotNull RepositoryActionContext actionEvent) {
		// Without a repository there is nothing to drop, so the action stays disabled.
		if (actionEvent.getRepository() == null) {
			return false;
		}

		final NodeSelection2 stashModel = actionEvent.getNodeSelection();
		return stashModel.hasAllItems();
	}

	@Override
	public boolean isAvailableFor(final @NotNull RepositoryActionContext actionEvent) {
		return actionEvent.isBranches() && actionEvent.getBranchNode().canStash();
	}


	@Override
	public void runFor(final @NotNull RepositoryActionContext actionEvent) {
		// The stashes come from the branch node's tag refs. An empty list only shows the hint and
		// returns before the repository is looked up.
		final List<StashEntry> selectedStashes = actionEvent.getBranchNode().getTagRefs();
		if (selectedStashes.isEmpty()) {
			actionEvent.showStashes("Select the stash to drop.");

			return;
		}

		final RepositoryInfo repository = Assertions.requireNotNull(actionEvent.getRepository());
		dropStashes(selectedStashes, repository);
	}

	private void dropStashes(final List<StashEntry> stashes, final RepositoryInfo repository) {
		final ShellScope shell = repositoryModel.getShellScope();
		// A false result from the HEAD check ends the drop before any stash is touched; the drop
		// title is passed along for that check.
		if (!checkHeadValid(repository, StashTexts.dropStashTitle(), shell)) {
			return;
		}

		StashActions.dropStashes(stashes, repository, repositoryModel.getCommandContext(), shell);
	}
}
