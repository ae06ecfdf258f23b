/*
 * Collects the settings for one clone and acts as the RepositoryCallback of its own first page.
 * prepareAndShow creates the URL page, the options panel and the directory page. onRepositoryInfo
 * handles a ResourceUri source and onRepositoryList a local path; inside DisplayManager.syncExec
 * each records the target location, has the directory page suggest a name, loads branches into the
 * options panel, then adds and shows it. Values stored through setOptions, setCheckout and
 * setTargetPath, the last called by CloneDirectoryPage.update, are read back by
 * CloneController.executeClone.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Executor;

import com.miratra.norterex.Icons;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CloneJob extends Wizard implements RepositoryCallback {
	private static final Logger2 LOG = Log.getLogger("norterex.clone");
	private final RepositoryLocator pathCache;
	private final ClientContext gitProvider;
	private final RecentRepositories repoStore;
	private final HostingProviders credentialsStore;
	@NotNull
	private final ChangeRegistry gitCredentials;
	private final Executor executor;
	private final String repositoryUrl;
	private final Preferences cloneSettings;
	private final GlobalSettings progress;
	/**
	 * Created in prepareAndShow along with directoryPage; both callbacks use them, so they must
	 * not run before it.
	 */
	private CloneOptionsPanel directoryStep;
	private CloneDirectoryPage directoryPage;
	private ResourceUri targetLocation;
	private Path targetPath;
	private boolean bare;
	private int depth;
	@Nullable
	private Long branchDepth;
	private boolean checkout;
	@Nullable
	private CommitRef3 refSpec;
	private boolean mirror;
	@Nullable
	private PostCloneAction cloneOptions;

	public CloneJob(@Nullable String repositoryUrl, @NotNull RepositoryLocator pathCache, @NotNull ClientContext gitProvider,
			@NotNull RecentRepositories repoStore, @NotNull HostingProviders credentialsStore, @NotNull ChangeRegistry gitCredentials,
			GlobalSettings progress, @NotNull Preferences cloneSettings, @NotNull Executor executor, @NotNull ShellScope shellScope) {
		super(268437616, "sgClone", Icons.getCloneImage(), shellScope);
		this.repositoryUrl = repositoryUrl;
		this.pathCache = pathCache;
		this.gitProvider = gitProvider;
		this.repoStore = repoStore;
		this.credentialsStore = credentialsStore;
		this.gitCredentials = gitCredentials;
		this.executor = executor;
		this.cloneSettings = cloneSettings;
		this.progress = progress;
		this.setTitle(CloneTexts.getCloneName());
	}

	@Override
	protected void prepareAndShow() {
		new CloneWizardPage("Specify the repository to clone.", this.repositoryUrl, this, this.repoStore, this.credentialsStore,
				this.gitCredentials, this.gitProvider, this, this.executor, this.getShellScope(), this.progress);
		this.directoryStep = new CloneOptionsPanel(this, this.cloneSettings, this.credentialsStore);
		this.directoryPage = new CloneDirectoryPage(this.pathCache, this.repoStore, this, this.getShellScope(), this.progress);
	}

	@Override
	public void onRepositoryInfo(@NotNull ResourceUri uri, @NotNull RemoteRefListing remoteRefs) {
		EdtTask task = this.directoryStep.createOptionPanelSelector(uri, this.getShellScope());
		GitExecutable gitExecutable = this.gitProvider.getGitExecutable();
		boolean versionOk = false;

		try {
			versionOk = gitExecutable.isVersion2_29OrNewer();
		} catch (GitException ex) {
			LOG.error(ex.getMessage());
		}

		final boolean versionOkFinal = versionOk;
		DisplayManager.syncExec(() -> {
			this.setTargetLocation(uri);
			// Only URI sources are added to the last-cloned URL list.
			this.repoStore.addLastClonedUrl(uri.toEncodedString(false));
			this.updateDirectory(RepositoryNames.getRepositoryName(uri));
			this.directoryStep.setBranches(remoteRefs.getRefNames(), versionOkFinal, remoteRefs.getSymrefs().get(CommitRef3.HEAD));
			// The selector task runs after branches are set and before the options panel is added
			// and shown.
			task.runInEdt(this.getShellScope());
			this.addPage(this.directoryStep, true);
			this.showPage(this.directoryStep);
		}, this);
	}

	@Override
	public void onRepositoryList(@NotNull Path path, @NotNull List list) {
		DisplayManager.syncExec(() -> {
			this.updateDirectory(RepositoryNames.getRepositoryName(path));
			this.setTargetLocation(ResourceUri.fromPath(path));
			int i = 0;

			this.directoryStep.setBranches(list, false, null);
			this.addPage(this.directoryStep, true);
			this.showPage(this.directoryStep);
		}, this);
	}

	public Path getTargetPath() {
		return this.targetPath;
	}

	public void setTargetPath(Path targetPath) {
		this.targetPath = targetPath;
	}

	public ResourceUri getTargetLocation() {
		return this.targetLocation;
	}

	public void setTargetLocation(ResourceUri targetLocation) {
		this.targetLocation = targetLocation;
	}

	public boolean isBare() {
		return this.bare;
	}

	@Nullable
	public CommitRef3 getRefSpec() {
		return this.refSpec;
	}

	/**
	 * Returns the checkout flag, which executeClone passes on as the checkout argument.
	 */
	public boolean getPreviousPage() {
		return this.checkout;
	}

	/**
	 * Returns the mirror flag.
	 */
	public boolean getNextPage() {
		return this.mirror;
	}

	/**
	 * Replaces all six values together; checkout and the target path are set separately.
	 */
	public void setOptions(boolean bare, @Nullable CommitRef3 refSpec, boolean mirror, @Nullable PostCloneAction cloneOptions, int depth, @Nullable Long branchDepth) {
		this.bare = bare;
		this.refSpec = refSpec;
		this.mirror = mirror;
		this.cloneOptions = cloneOptions;
		this.depth = depth;
		this.branchDepth = branchDepth;
	}

	public int getDepth() {
		return this.depth;
	}

	@Nullable
	public Long getBranchDepth() {
		return this.branchDepth;
	}

	public void setCheckout(boolean checkout) {
		this.checkout = checkout;
	}

	@Nullable
	public PostCloneAction getCloneOptions() {
		return this.cloneOptions;
	}

	private void updateDirectory(@Nullable String s) {
		// A null name makes the directory page fall back to project.
		this.directoryPage.suggestName(s);
	}
}
