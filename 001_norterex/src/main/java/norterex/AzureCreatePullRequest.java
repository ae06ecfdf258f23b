/*
 * Creates Azure DevOps pull requests by filling in the hooks of the shared pull-request creator
 * base class. Candidate targets come from a session's repository info. When a fork's parent is
 * reachable, it is used as the target instead of the fork. Creation either shows an in-app dialog
 * when the feature flag is on, or builds the repository's web pull-request URL and opens it in the
 * browser. The generic overrides cast the base class's types to the Azure-specific ones and
 * delegate.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.io.IOException;
import java.util.Collections;
import java.util.Objects;
import java.util.Set;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class AzureCreatePullRequest extends AbstractPullRequestCreator
{
	private static final Logger2 LOG=Log.getLogger("norterex.azure");

	/**
	 * Read on every createPullRequest call, so a change of the property applies without recreating
	 * this object.
	 */
	private static final BooleanProperty featureFlag=new AzureCreatePullRequestOverApiProp();

	final ServiceLocator context;

	public AzureCreatePullRequest(@NotNull ProviderRefreshRequester refreshListener,@NotNull ServiceLocator context,@NotNull ActionContext3 actionContext)
	{
		super(AzureDevOps.PROVIDER,refreshListener,context,actionContext);
		this.context=context;
	}

	@Nullable
	@Override
	protected AzureDevOpsConfig resolveRepository(@NotNull SourceSelection source,@NotNull ServiceLocator services)
	{
		// Uses the locator stored by the constructor, not the services argument.
		return AzureDevOpsTask.findConfiguration(source,context);
	}

	@SneakyThrows
	protected Set<CacheKey> findPullRequestRefs(@NotNull ServiceLocator services,@NotNull SourceSelection source,@NotNull RepoRef repo,@NotNull ShellScope scope) throws IOException, GitException
	{
		Pair session=AzureDevOpsTask.createSession(true,services,source,repo,scope);
		// The session pair's first element is the pull-request service; the other element is not
		// used here.
		PullRequestService service=(PullRequestService)session.first;

		RepoBinding binding=service.fetchRepositoryInfo();
		RepoRef parent=binding.getFork();
		// No fork parent, or the parent is the repository itself: the repository is its own
		// target.
		if (parent==null || Objects.equals(repo,parent))
		{
			return Collections.singleton(new CacheKey(repo,binding.getName(),binding));
		}

		PullRequestService parentService=service.forRepository(parent);
		// Without a service for the parent, the fork itself is offered as target.
		if (parentService==null)
		{
			return Collections.singleton(new CacheKey(repo,binding.getName(),binding));
		}

		try
		{
			RepoBinding parentBinding=parentService.fetchRepositoryInfo();
			// The key names the parent repository but keeps the fork's binding.
			return Collections.singleton(new CacheKey(parent,parentBinding.getName(),binding));
		}
		catch (IOException e)
		{
			// An unreachable parent is not fatal: it is logged and the fork is offered as target
			// instead.
			LOG.warn("Could not access parent '"+parent+"': "+e.getMessage());
			return Collections.singleton(new CacheKey(repo,binding.getName(),binding));
		}
	}

	protected void createPullRequest(@NotNull SourceSelection source,@NotNull Set<? extends PullRequestTarget> targets,@NotNull CommitRef3 sourceRef,@NotNull RepoRef repo,@NotNull RepoBinding binding,@Nullable String description,@NotNull ShellScope scope,ActionRunner runner)
	{
		// With the flag on, the dialog handles creation through the task and the browser fallback
		// below is skipped.
		if (featureFlag.getValueSynchronized())
		{
			AzureCreatePullRequestDialog action=new AzureCreatePullRequestDialog(targets,sourceRef,repo,description,context.getTagManager(),scope);
			action.show(new PullRequestCreateTask(this,action,runner,sourceRef));
			return;
		}

		AccountView account=AzureDevOpsTask.detectAzureSite(source,repo,context);
		if (account==null)
		{
			MessageDialogs.showWarningLater("sgAzureInvokeCreatePullRequest","Create Pull Request","Could not determine Azure DevOps URL","Is Azure DevOps configured correctly in the Preferences?",false,scope);
			return;
		}

		CommitRef3 targetRef=null;
		// A target branch is preset only when there is exactly one target in the same repository;
		// two targets, or one in the parent repository, leave it null so the web page asks for it.
		if (targets.size()==1)
		{
			PullRequestTarget target=targets.iterator().next();
			if (Objects.equals(repo,target.getRepository()))
			{
				targetRef=target.getBranch();
			}
		}
		Assertions.assertTrue(targetRef==null || targetRef.isBranch());
		Assertions.assertTrue(sourceRef.isBranch());

		ResourceUri accountUri=AccountView.resolveRootUrl(account);
		ResourceUri siteUri=ResourceUri.append(accountUri,AzureDevOpsConfig.getRepoPath(repo));

		// For example, source branch feature/x and target main give siteUri +
		// "/pullrequestcreate?sourceRef=feature/x&targetRef=main", with the branch names appended
		// as they are.
		StringBuilder b=new StringBuilder();
		b.append(siteUri.toString());
		b.append("/pullrequestcreate");
		b.append("?sourceRef=");
		b.append(sourceRef.getNameWithoutRemote());
		if (targetRef!=null)
		{
			b.append("&targetRef=");
			b.append(targetRef.getNameWithoutRemote());
		}
		BrowserLauncher.open(b.toString());
	}

	@Override
	protected void createPullRequest(@NotNull SourceSelection source,@NotNull Set targets,@NotNull CommitRef3 sourceRef,@NotNull RepositoryId repo,@NotNull RepositoryChoice binding,@Nullable String description,@NotNull ShellScope scope,ActionRunner runner)
	{
		// The base class calls with generic types; these casts assume an Azure DevOps repository
		// and binding.
		createPullRequest(source,(Set<? extends PullRequestTarget>)targets,sourceRef,(RepoRef)repo,(RepoBinding)binding,description,scope,runner);
	}

	@Override
	protected Set fetchTargets(@NotNull ServiceLocator services,@NotNull SourceSelection source,@NotNull RepositoryId repo,@NotNull ShellScope scope) throws IOException, GitException
	{
		// The cast expects the base class to pass the Azure repository type.
		return findPullRequestRefs(services,source,(RepoRef)repo,scope);
	}
}
