/*
 * Starts repository clones from three entry points. cloneFromReference and cloneRepository go
 * through startClone, which shows a CloneJob wizard paired with a CloneWizardOkHandler once
 * RepositoryOpener.checkGitThenRun supplies a ClientContext. That handler later calls executeClone
 * with the same request, target and location. executeClone reads the job's options, finds or adds
 * the repository entry marked initializing, and passes a CloneTask to a CloneContext from the
 * resolved frame. cloneWithJob bypasses this and builds a CloneWizardPage on an existing wizard.
 */
package norterex;

import java.nio.file.Path;
import java.util.function.Consumer;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CloneController {
	private final RepositoryOpenContext context;
	private final AppContext app;
	private final RecentRepositories repoFactory;
	private final HostingProviders settings;
	private final ExecutorProvider progressListener;
	private final ChangeRegistry gitCredentials;

	public CloneController(@NotNull RepositoryOpenContext context, @NotNull AppContext app, @NotNull RecentRepositories repoFactory,
			@NotNull HostingProviders settings, @NotNull ExecutorProvider progressListener) {
		this.context = context;
		this.app = app;
		this.repoFactory = repoFactory;
		this.settings = settings;
		this.progressListener = progressListener;
		this.gitCredentials = app.getChangeRegistry();
	}

	/**
	 * Both parts of the request's pair are cast, so the first must be a RepositoryListEntry and
	 * the second an ExpandableNode, or a ClassCastException is thrown; executeClone later uses
	 * them to choose the new entry's group.
	 */
	public void cloneFromReference(@Nullable String url, @NotNull RepositoryFrame request) {
		Pair2 pair = request.getRepository();
		startClone(url, request, (RepositoryListEntry) pair.first, (ExpandableNode) pair.second, request.getShellScope());
	}

	/**
	 * The wizard is cast to RepositoryCallback, so it must implement it; it both hosts the page
	 * and receives its callbacks.
	 */
	public void cloneWithJob(String url, @NotNull Wizard wizard) {
		ShellScope shellScope = wizard.getShellScope();
		ClientContext client = app.getClientEnvironment(false, shellScope);
		new CloneWizardPage(url, null, wizard, repoFactory, settings, gitCredentials, client, (RepositoryCallback) wizard,
				app.getExecutor(), shellScope, app.getGlobalSettings());
	}

	public void cloneRepository(@NotNull ShellScope shellScope) {
		startClone(null, null, null, null, shellScope);
	}

	private void startClone(@Nullable String url, @Nullable RepositoryFrame request, @Nullable RepositoryListEntry target,
			@Nullable ExpandableNode location, @NotNull ShellScope shellScope) {
		// The job is built only inside this callback, so nothing is shown unless the git check
		// hands it a client.
		RepositoryOpener.checkGitThenRun(CloneTexts.getCloneName(), app, shellScope, (Consumer<ClientContext>) client -> {
			CloneJob job = new CloneJob(url, app.getRepositoryLocator(), client, repoFactory, settings, gitCredentials,
					app.getGlobalSettings(), app.editorContext().getPreferences(), app.getExecutor(), shellScope);
			job.show(new CloneWizardOkHandler(this, request, target, location, job));
		});
	}

	final void executeClone(@Nullable RepositoryFrame request, @Nullable RepositoryListEntry target, @Nullable ExpandableNode location,
			CloneJob job) {
		ResourceUri uri = job.getTargetLocation();
		Path targetPath = job.getTargetPath();
		boolean bare = job.isBare();
		int depth = job.getDepth();
		Long branchDepth = job.getBranchDepth();
		PostCloneAction cloneOptions = job.getCloneOptions();
		CommitRef3 refSpec = job.getRefSpec();
		// getNextPage returns the job's mirror flag; getPreviousPage, passed below, returns its
		// checkout flag.
		boolean mirror = job.getNextPage();
		RepositoryLocator locator = app.getRepositoryLocator();
		// Lookup or addition under the group resolveGroup derives, plus the initializing flag,
		// happen in one computeChecked call; a null result ends the clone before any task exists.
		RepositoryListEntry repository = (RepositoryListEntry) locator.computeChecked(() -> {
			RepositoryListEntry created = locator.getOrAddRepository(targetPath, locator.resolveGroup(targetPath, target, location));
			created.setInitializing(true);
			return created;
		});
		if (repository == null) {
			return;
		}
		RepositoryFrame resolved = RepositoryOpener.resolveTarget(request, context);
		// The resolved frame decides who runs the clone: a work tree or log panel supplies its own
		// context, and any other frame must be a RepositoriesFrame.
		if (resolved instanceof WorkTreeFrame workTree) {
			runCloneRequest(uri, repository, bare, depth, branchDepth, cloneOptions, refSpec, mirror, workTree.createNavigator(),
					progressListener, job.getPreviousPage());
		} else if (resolved instanceof LogPanel logPanel) {
			runCloneRequest(uri, repository, bare, depth, branchDepth, cloneOptions, refSpec, mirror,
					logPanel.createCloneContext(), progressListener, job.getPreviousPage());
		} else {
			if (!(resolved instanceof RepositoriesFrame targetFrame)) {
				// Any frame other than a work tree, log panel or RepositoriesFrame is rejected
				// here.
				throw new BugException();
			}
			CloneContext cloneContext = targetFrame.createContext(repository, uri);
			// A null context from createContext means no clone task is registered.
			if (cloneContext != null) {
				runCloneRequest(uri, repository, bare, depth, branchDepth, cloneOptions, refSpec, mirror, cloneContext,
						progressListener, job.getPreviousPage());
			}
		}
	}

	/**
	 * The credential-helper flag is true only when the global setting is exactly Boolean.TRUE and
	 * checkout is set: a null setting with checkout true yields false.
	 */
	private void runCloneRequest(@NotNull ResourceUri uri, RepositoryListEntry repository, boolean bare, int depth,
			@Nullable Long branchDepth, @Nullable PostCloneAction cloneOptions, @Nullable CommitRef3 refSpec, boolean mirror,
			CloneContext cloneContext, ExecutorProvider progressListener, boolean checkout) {
		cloneContext.addChangeListener(new CloneTask(uri, bare, depth, branchDepth, refSpec, mirror, cloneOptions, repository, cloneContext,
				progressListener, app.getModel().getBackupScheduler(),
				Boolean.TRUE.equals(app.getGlobalSettings().getConfigureCredentialHelper()) && checkout, checkout));
	}
}
