/*
 * Drop target for the log panel that lets commits be dragged onto other commits or branches. It
 * resolves a repository's commit graph from the panel's cache, refuses drops while a command is
 * running or no repository is selected, and otherwise hands both the check and the drop to the
 * base class with the panel's command executor.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RollbackSelectionHandler extends AbstractDropTarget {
	final LogPanel panel;

	RollbackSelectionHandler(LogPanel panel, ActionOptions options, MoveSquashCommitAction model, DropMenuBuilder menu,
			boolean isOnDraggedCommit, EnvironmentAction environment) {
		super(options, model, menu, isOnDraggedCommit, environment);
		this.panel = panel;
	}

	/**
	 * Returns null when the cache holds no log for the location, so no graph is offered as a
	 * target.
	 */
	@Override
	@Nullable
	protected CommitGraph resolveTarget(@NotNull RepoPaths e) {
		if (e == null) {
			reportNullArgument(0);
		}

		RepositoryLog rLog = this.panel.repositoryCache.getNodeCacheFor(e);
		return rLog != null ? rLog.getGraph() : null;
	}

	/**
	 * Every commit may be dragged; only the argument null check can reject one.
	 */
	@Override
	protected boolean isDraggable(@NotNull CommitNode commit) {
		if (commit == null) {
			reportNullArgument(1);
		}

		return true;
	}

	@Override
	public boolean accepts(@NotNull List source, @NotNull List target, @NotNull CommitNode commit, boolean child) {
		if (source == null) {
			reportNullArgument(2);
		}

		if (target == null) {
			reportNullArgument(3);
		}

		if (commit == null) {
			reportNullArgument(4);
		}

		if (this.panel.commandRunner.isProcessingCommand()) {
			return false;
		} else {
			RepositoryInfo repository = this.panel.commandRunner.getRepository(false);
			if (repository == null) {
				return false;
			} else {
				return this.canDrop(source, target, commit, child, repository, this.panel.commandExecutor);
			}
		}
	}

	/**
	 * Performs the drop through the base class; when no repository is selected it returns without
	 * doing anything.
	 */
	@Override
	public void filterChanged(@NotNull List selection, @NotNull List files, @NotNull CommitNode commit, boolean child) {
		if (selection == null) {
			reportNullArgument(5);
		}

		if (files == null) {
			reportNullArgument(6);
		}

		if (commit == null) {
			reportNullArgument(7);
		}

		RepositoryInfo repository = this.panel.commandRunner.getRepository(false);
		if (repository == null) {
			return;
		}

		this.drop(selection, files, commit, child, repository, this.panel.commandExecutor);
	}

	/**
	 * Falls back to a branch node's state when the base class finds no ref, so branch rows also
	 * work as targets; otherwise the base result stands, even when it is null.
	 */
	@Override
	@Nullable
	protected CommitRef3 toRef(Object target) {
		CommitRef3 targetRef = super.toRef(target);
		if (targetRef == null && target instanceof BranchNode) {
			BranchNode branchNode = (BranchNode) target;
			return branchNode.getState();
		} else {
			return targetRef;
		}
	}

	private static void reportNullArgument(int additionalParametersCount2) {
		String $$message;
		switch (additionalParametersCount2) {
			case 3:
			case 6:
				$$message = "1";
				break;
			case 4:
			case 7:
				$$message = "2";
				break;
			default:
				$$message = "0";
		}

		String $$msg = String.format("Argument %s for @NotNull parameter must not be null", $$message);
		throw new IllegalArgumentException($$msg);
	}
}
