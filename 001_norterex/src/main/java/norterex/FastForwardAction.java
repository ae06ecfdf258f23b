/*
 * A branch-node action that merges the first ref's branch state through MergeActions. It is
 * visible for local branches and enabled when BranchState allows a reset for the branch's state
 * and its ahead and behind counts.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class FastForwardAction extends AbstractRepositoryItem {
	private final MergeActions actions;

	public FastForwardAction(MergeActions actions, BranchNode3 node, ActionContext2 ea,
								  ActionOptions context) {
		super(node, ea, context);
		this.actions = actions;

		initialize();
	}

	@Override
	protected boolean isEnabled(@NotNull CommandAwareComponent model) {
		final BranchNode3 node = (BranchNode3) model;
		// The repository is taken from the selected item, not from the model node.
		if (getSelectedItem().getScopedRepo() == null) {
			return false;
		}

		BranchNode branch = node.getBranchNode().firstRef();
		// A node without a first ref is disabled.
		return branch != null && BranchState.isResettable(branch.getState(), branch.getAhead(), branch.getBehind());
	}

	@Override
	protected boolean isVisible(@NotNull Object model) {
		final BranchNode3 node = (BranchNode3) model;
		BranchNode branch = node.getBranchNode().firstRef();
		return branch != null && BranchState.isLocalBranch(branch.getState());
	}

	@Override
	protected void perform(@NotNull Object model) {
		final BranchNode3 node = (BranchNode3) model;
		// Unlike the checks above, perform requires the ref instead of testing it for null.
		BranchNode branch = node.getBranchNode().requireRef();
		actions.startBranchMerge(branch.getState(), getSelectedItem().getScopedRepo());
	}
}
