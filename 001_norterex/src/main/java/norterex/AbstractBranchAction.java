/*
 * Base for commit actions that are enabled only when the selected refs are all branches, as
 * reported by the selection's isOnlyBranches check; subclasses inherit this check.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractBranchAction extends AbstractCommitAction
{
	protected AbstractBranchAction( RevisionViewModel context )
	{
		super( context );
	}

	@Override
	protected boolean isEnabledFor(
			@NotNull RepoContext context,
			@Nullable ActionContext actionContext )
	{
		final RefSelection2 options = context.getFileOptions();
		return options.isOnlyBranches();
	}
}
