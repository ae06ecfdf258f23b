package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Base for actions on the selected files of the working tree: they run when isStageable accepts
 * the current file selection. Outside the working-tree view that selection is empty.
 */
public abstract class FileSelectionAction extends AbstractCommitAction {
	/**
	 * Decides on its own whether the action can run; canRun checks nothing else.
	 */
	protected abstract boolean isStageable(@NotNull FileSet files);

	protected FileSelectionAction(RevisionViewModel model) {
		super(model);
	}

	@Override
	protected boolean canRun(@NotNull RepoContext context, @NotNull ActionContext actionContext) {
		// Outside the working-tree view this set is empty, as the class comment says.
		return isStageable(context.getCommitOptions());
	}
}
