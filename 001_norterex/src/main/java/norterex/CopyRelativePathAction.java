/*
 * Copy action for relative paths, taken from each context's canonical name.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class CopyRelativePathAction extends CopyPathAction {

	CopyRelativePathAction(final BranchNode3 branchNode3) {
		super(branchNode3);
	}

	@Override
	protected String formatPath(final TaskContext taskContext) {
		String substring = taskContext.getCanonicalName();
		// The property is read on each call, so a change applies to the next copy. For example,
		// a/b/c.txt becomes a\b\c.txt.
		if (CopyPathAction.useBackslash.getValueSynchronized()) {
			substring = substring.replace('/', '\\');
		}
		return substring;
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
