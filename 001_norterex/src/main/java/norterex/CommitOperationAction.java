/*
 * Base for log-window actions that work either on one resolved commit or, failing that, through a
 * repository-level strategy action. doAccept and isAvailable accept a selection when the strategy
 * accepts it or when the selected ref node has a target and is not pending. execute uses the same
 * rule: it calls runForCommit with the node's target and label, and hands the selection to the
 * strategy only when no such commit exists. The command context and shell scope are fetched again
 * on each execution.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

abstract class CommitOperationAction extends BaseFileAction<LogWindowSelection> {
	private final RepositoryActionBase strategy;
	private final ActionContext3 context;

	protected abstract void runForCommit(@NotNull Sha1Digest param1, @NotNull String param2, @NotNull RepositoryInfo param3, @NotNull CommandContext param4, @NotNull ShellScope param5);

	protected CommitOperationAction(@NotNull RepositoryActionBase strategy, @NotNull LogWindowSelection commits, @NotNull ActionContext3 context) {
		super(commits);

		this.strategy = strategy;
		this.context = context;

		// init runs only after strategy and context are assigned, because the overridden checks
		// below read strategy.
		this.init();
	}

	@Override
	protected final boolean doAccept(@NotNull LogWindowSelection selection) {
		if (this.strategy.isEnabledFor(selection)) {
			return true;
		}

		return this.hasCommitTarget(selection);
	}

	@Override
	protected final boolean isAvailable(@NotNull LogWindowSelection selection) {
		return this.strategy.isAvailableFor(selection) || this.hasCommitTarget(selection);
	}

	@Override
	protected final void execute(@NotNull LogWindowSelection selection) {
		final RepositoryInfo repository = selection.getRepository(true);
		final RefNodeInfo node = selection.getRefNode(true);
		final CommandContext context = this.context.getCommandContext();
		final ShellScope scope = this.context.getShellScope();

		// A pending node falls through to the strategy even when it has a target. A null label
		// reaches runForCommit as an empty string.
		final Sha1Digest commit = (node != null && !node.isPending()) ? node.getTarget() : null;
		if (commit != null) {
			this.runForCommit(commit, StringUtils.nullToEmpty(node.getLabel()), repository, context, scope);
		} else {
			this.strategy.runFor(selection);
		}
	}

	private boolean hasCommitTarget(@NotNull LogWindowSelection selection) {
		final RefNodeInfo node = selection.getRefNode(true);
		// Nodes whose graph edges are still pending count as having no target even when they have a
		// commit id.
		return node != null && node.getTarget() != null && !node.isPending();
	}
}
