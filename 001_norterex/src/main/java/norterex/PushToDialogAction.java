/*
 * Starts a dialog-driven push for the current repository through PushTargetService.pushWithDialog,
 * handing it the hosting providers. The action is applicable only when an action context exists
 * and the repository's validity is VALID.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PushToDialogAction extends ContextAwareAction
{
	/**
	 * One holder per action instance is passed to every service built in performOn, so whatever it
	 * keeps outlives a single invocation.
	 */
	private final ObjectHolder cache = new ObjectHolder();
	private final HostingProviders providers;

	public PushToDialogAction(@NotNull RevisionViewModel revisionViewModel, @NotNull HostingProviders providers)
	{
		super(revisionViewModel);
		this.providers = providers;
	}

	@Override
	protected boolean checkApplicable(@NotNull RepoContext repoContext, @Nullable ActionContext actionContext)
	{
		return actionContext != null && repoContext.getRepository().getValidity() == ValidityStatus.VALID;
	}

	@Override
	protected void performOn(@NotNull RepoContext repoContext, @Nullable ActionContext actionContext)
	{
		// Repeats the null check that checkApplicable already makes, and in that case does
		// nothing.
		if (actionContext == null)
			return;
		final PushTargetService service = new PushTargetService(this.cache, actionContext.getExecutor(), actionContext.getUiContext());
		service.pushWithDialog(repoContext.getRepository(), providers);
	}
}
