/*
 * Copy action that puts the full path of each selected item on the clipboard. Each path comes from
 * TaskContext.getPathKey, while the selection check and the copying come from CopyPathAction.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class CopyFullPathAction extends CopyPathAction {

	CopyFullPathAction(final BranchNode3 branchNode3) {
		super(branchNode3);
	}

	@Override
	protected String formatPath(final TaskContext taskContext) {
		return TaskContext.getPathKey(taskContext);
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
