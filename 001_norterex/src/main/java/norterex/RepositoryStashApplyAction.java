/*
 * Repository action that applies a single stash. runFor applies the branch node's first tag ref,
 * or falls back to the selection's first item when there is none. applyStash then checks HEAD and
 * delegates to StashActions.applyStash with the repository preferences. fillMenu builds one
 * StashApplyMenuAction per stash from the context captured at construction, and each of those gets
 * this action as its host.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class RepositoryStashApplyAction extends RepositoryActionBase implements RunnableHost {
	/**
	 * Context fixed at construction and used only by fillMenu; the other overrides work on the
	 * context they are handed.
	 */
	private final RepositoryActionContext actionContext;

	public RepositoryStashApplyAction(
			final @NotNull ActionContext2 actionEnvironment,
			final @NotNull ActionOptions actionHandler,
			final @NotNull RepositoryActionContext defaultActionContext) {
		super(actionEnvironment, actionHandler);
		actionContext = defaultActionContext;
	}

	@Override
	public boolean isEnabledFor(final @NotNull RepositoryActionContext actionEvent) {
		if (actionEvent.getRepository() == null) {
			return false;
		}

		final NodeSelection2 stashModel = actionEvent.getNodeSelection();
		// Fewer than two tag refs allows zero or one. With one, runFor applies that stash; with
		// zero, it falls back to the selection's first item.
		return stashModel.hasAllItems() && actionEvent.getBranchNode().getTagRefs().size() < 2;
	}

	@Override
	public boolean isAvailableFor(final @NotNull RepositoryActionContext actionEvent) {
		return actionEvent.isBranches() && actionEvent.getBranchNode().canStash();
	}

	@Override
	public void runFor(final @NotNull RepositoryActionContext actionEvent) {
		final boolean isLatest;
		// The flag passed on to applyStash is true only in the fallback case, where no tag ref was
		// present.
		StashEntry stash = actionEvent.getBranchNode().firstTagRef();
		if (stash == null) {
			stash = actionEvent.getNodeSelection().getFirstItem();
			isLatest = true;
		} else {
			isLatest = false;
		}

		final RepositoryInfo repository = Assertions.requireNotNull(actionEvent.getRepository());
		applyStash(stash, isLatest, repository);
	}


	@Override
	public void fillMenu(final @NotNull MenuBuilder menu) {
		final List<StashEntry> stashes = actionContext.getNodeSelection().getAllItems();
		// An empty selection yields a single disabled placeholder entry instead of an empty menu.
		if (stashes.size() > 0) {
			for (final StashEntry stash : stashes) {
				menu.add(new StashApplyMenuAction(this, stash, actionContext));
			}
		} else {
			menu.addDisabledItem("No stash available");
		}
	}

	void applyStash(final StashEntry stash, final boolean stashSelected, final RepositoryInfo repository) {
		final Sha1Digest id = stash.getCommitId();
		final ShellScope shell = repositoryModel.getShellScope();

		// A failed HEAD check abandons the apply before the stash command is issued.
		if (!checkHeadValid(repository, StashTexts.applyStashTitle(), shell)) {
			return;
		}

		StashActions.applyStash(id, repository, stashSelected, repositorySettings.getPreferences(), repositoryModel.getCommandContext(), shell);
	}
}
