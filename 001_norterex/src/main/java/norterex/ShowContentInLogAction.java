/*
 * Opens the log for one source of the selected branch view: a ref, a branch ref or a stash. The
 * action is visible only when exactly one of the three is present. perform takes the first
 * non-null one in that order and sends a ChangedEvent for the view's head at the root path. The
 * label given through setLabel is kept, so contextChanged can switch between it and "Show Content
 * in Log".
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ShowContentInLogAction extends AbstractRepositoryItem {

	private final LogWindowOpener	logger;
	/**
	 * The last label given from outside, put back by contextChanged whenever the override does not
	 * apply.
	 */
	private String					label;

	public ShowContentInLogAction(@NotNull final LogWindowOpener logger, @NotNull final BranchNode3 taskNode,
			@NotNull final ActionContext2 actionContext, @NotNull final ActionOptions options) {
		super(taskNode, actionContext, options);
		assert logger != null;
		assert taskNode != null;
		assert actionContext != null;
		assert options != null;

		this.logger = logger;

		initialize();
	}

	@Override
	public void setLabel(final String label) {
		this.label = label;
		// Stored before passing on, so contextChanged can restore it after using the fixed label.
		super.setLabel(label);
	}

	@Override
	public void contextChanged() {
		super.contextChanged();

		// The fixed label is used only when the action is enabled and firstTagRef is present;
		// otherwise the stored label is put back.
		if (this.isEnabled() && getSelectedItem().getBranchNode().firstTagRef() != null) {
			super.setLabel("Show Content in Log");
		} else {
			super.setLabel(this.label);
		}
	}

	@Override
	protected boolean isVisible(@NotNull final Object model) {
		final BranchNode3 node = (BranchNode3) model;
		assert node != null;

		final BranchesViewSelection content = node.getBranchNode();

		// For example, a ref together with a stash counts 2, so the action is hidden.
		int countSources = 0;
		if (content.firstRef() != null) {
			countSources++;
		}
		if (content.firstBranchRef() != null) {
			countSources++;
		}
		if (content.firstTagRef() != null) {
			countSources++;
		}
		return countSources == 1;
	}

	@Override
	protected boolean isEnabled(@NotNull final CommandAwareComponent model) {
		final BranchNode3 node = (BranchNode3) model;
		assert node != null;

		final BranchesViewSelection content = node.getBranchNode();
		// Enabled when any one of remote names, tag refs or stashes is present.
		return content.hasRemoteNames() || content.hasTagRefs() || content.hasStashes();
	}

	@Override
	protected void perform(@NotNull final Object model) {
		final BranchNode3 node = (BranchNode3) model;
		assert node != null;

		final BranchesViewSelection content = node.getBranchNode();

		final BranchNode taskNode = content.firstRef();
		final BranchNode remoteNode = content.firstBranchRef();
		final StashEntry stashNode = content.firstTagRef();
		final Titled named;
		if (taskNode != null) {
			named = RefAnchor.of(taskNode.getState());
		} else if (remoteNode != null) {
			named = RefAnchor.of(remoteNode.getState());
		} else if (stashNode != null) {
			named = StashRoot.of(stashNode.getStash());
		} else {
			// With none of the three present nothing is opened.
			return;
		}

		// The request is built with a null first argument and the chosen anchor.
		final CommitSelection4 selection = node.createRequest(null, named);
		this.logger.handle(new ChangedEvent(content.getHead(), FsPath.ROOT), selection, this.context.getCommandContext(),
				this.context.getEdtExecutor());
	}
}
