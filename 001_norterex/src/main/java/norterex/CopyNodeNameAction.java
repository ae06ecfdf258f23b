/*
 * Copy action that puts names rather than paths on the clipboard, through the shared
 * CopyPathAction copy routine.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class CopyNodeNameAction extends CopyPathAction {

	CopyNodeNameAction(final BranchNode3 branchNode3) {
		super(branchNode3);
	}

	@Override
	protected String formatPath(final TaskContext taskContext) {
		return taskContext.getRefNameText();
	}

	@Override
	protected String formatRepository(final RepositoryListEntry repository) {
		return repository.getName();
	}

	@Override
	protected boolean isEnabled(@NotNull final CommandAwareComponent component) {
		return super.isApplicable((BranchNode3) component);
	}

	@Override
	protected void perform(@NotNull final Object o) {
		super.copyToClipboard((BranchNode3) o);
	}
}
