package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Tree filter that offers splitting a single commit; matching and execution both delegate to the
 * wrapped split helper.
 */
final class SplitCommitLogAction extends AbstractTreeFilter {
	private final SplitCommitPrompt splitCommit;

	public SplitCommitLogAction(@NotNull LogWindowSelection commits, @NotNull ActionContext3 context3, @NotNull ActionOptions options) {
		super(RebaseStrings.getSplitCommitTitle(), commits, context3, options);
		this.splitCommit=new SplitCommitPrompt(context3, options, "action.splitCommit.log");
	}

	@Override
	protected boolean matches(@NotNull CommitSelection3 selection) {
		// A node matches only if the helper accepts the selection, so enablement and the action
		// use the same rule.
		return splitCommit.hasSelection(selection);
	}

	@Override
	protected void applyNode(@NotNull CommitSelection3 selection) {
		this.splitCommit.confirmSplit(selection);
	}
}
