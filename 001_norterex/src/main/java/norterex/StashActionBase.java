/*
 * Base for Bitbucket Server repository tasks. run casts the generic repository id and hands off to
 * executeOnRepository, which builds a pull-request service through createStashSession and then
 * calls the subclass's execute with it. Session creation loads the stored "stash" accounts that
 * have a root URL and matches the selection's repositories to site configurations. It then
 * resolves credentials for the chosen site and wraps a BitbucketServerClient in a
 * BitBucketPullRequestService. isConfigured and findConfiguration use the same account set to test
 * for or return the configuration without connecting.
 */
package norterex;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class StashActionBase implements HostingRepositoryTask {

	/**
	 * Passes false as the third argument, where the other two call sites pass true; the result is
	 * only tested for null.
	 */
	public static boolean isConfigured(@NotNull SourceSelection selection, @NotNull ServiceLocator serviceLocator) {
		Set<StashAccountInfo> existingAccounts = getStashAccounts(serviceLocator);
		return SiteConfigurations.createFromRepositories(selection.getQuery(), existingAccounts, false) != null;
	}

	@Nullable
	public static SiteConfigurations findConfiguration(
		@NotNull SourceSelection selection,
		@NotNull ServiceLocator serviceLocator) {
		Set<StashAccountInfo> existingAccounts = getStashAccounts(serviceLocator);
		return SiteConfigurations.createFromRepositories(selection.getQuery(), existingAccounts, true);
	}

	@NotNull
	public static Pair createStashSession(
		boolean checkCredentials,
		@NotNull ServiceLocator serviceLocator,
		@NotNull SourceSelection selection,
		@NotNull BitbucketServerRepositoryId repositoryId,
		@NotNull ShellScope scope) throws GitException {
		Set<StashAccountInfo> existingAccounts = getStashAccounts(serviceLocator);
		SiteConfigurations siteConfigurations =
			SiteConfigurations.createFromRepositories(selection.getQuery(), existingAccounts, true);
		if (siteConfigurations == null) {
			throw new GitException("Bitbucket Server configuration could not be detected.");
		}
		SiteEntry matching = null;
		// pick the site whose repository id matches, else the first one
		List<SiteEntry> sites = siteConfigurations.getEntries();
		// The loop has no break, so when several entries share the id, the last one wins.
		for (SiteEntry siteEntry : sites) {
			if (siteEntry.getRepositoryId().equals(repositoryId)) {
				matching = siteEntry;
			}
		}
		// Falls back to the first site only when no id matched; an empty list ends in the
		// exception.
		if (matching == null) {
			if (sites.size() > 0) {
				matching = sites.getFirst();
			} else {
				throw new GitException("In-memory Bitbucket Server configuration seems to be outdated, please Refresh.");
			}
		}
		ResourceUri rootUri = Assertions.requireNotNull(matching).getSite().getFetchUrl();
		// A null fetch URL skips the account lookup and leads to the exception below, whose
		// message then shows "null".
		final Pair auth = rootUri != null ? SiteConfigurations.findSiteForUrl(rootUri, existingAccounts, true) : null;
		if (auth == null) {
			throw new GitException("Bitbucket Server configuration for '" + rootUri + "' could not be detected.");
		}
		// Resolves credentials for the ProviderInfo held in auth.second and casts the result to
		// StashSettings, whose randomId returns the stored "password" setting.
		StashSettings url = (StashSettings) serviceLocator.getSettingsStore().resolveCredentials((ProviderInfo) auth.second, checkCredentials, scope);
		String account = url.getAccount();
		String password = url.randomId();
		// Both account and password must be present before any client is built.
		if (account == null || password == null) {
			throw new GitException("Bitbucket Server credentials for '" + rootUri + "' are not yet configured.");
		}
		BitbucketServerConfig config = SiteConfigurations.createConfiguration(url, serviceLocator.getStatusCache());
		final DefaultUrlOpener opener = new DefaultUrlOpener(serviceLocator.getCommandQueue(), scope);
		BitbucketServerClient client = new BitbucketServerClient(config, account, password, opener, serviceLocator.getOAuthProvider(), scope);
		BitBucketPullRequestService newTarget = new BitBucketPullRequestService(repositoryId, client);
		// first is the service, which executeOnRepository casts back; second is the account name.
		return new Pair(newTarget, account);
	}

	protected StashActionBase(@NotNull ServiceLocator serviceLocator) {
		this.serviceLocator = serviceLocator;
	}

	protected abstract void execute(
		@NotNull RepoPaths paths,
		@NotNull BitBucketPullRequestService target,
		@NotNull RepositoryClient client,
		@NotNull CommandOutputSink output,
		@NotNull RepositoryChangeListener changeListener,
		@NotNull TouchedProviderListener refreshListener,
		@NotNull ProgressSink progressSink,
		@NotNull Flag abort,
		@NotNull ShellScope scope) throws GitException;

	public void executeOnRepository(
		@NotNull SourceSelection selection,
		@NotNull BitbucketServerRepositoryId repositoryId,
		@NotNull RepositoryClient client,
		@NotNull CommandOutputSink output,
		@NotNull RepositoryChangeListener changeListener,
		@NotNull TouchedProviderListener refreshListener,
		@NotNull ProgressSink progressSink,
		@NotNull Flag abort,
		@NotNull ShellScope scope) throws GitException {
		// Passes true for checkCredentials, and each call builds a new session and client.
		Pair selected = createStashSession(true, serviceLocator, selection, repositoryId, scope);
		execute(selection.getSource(), (BitBucketPullRequestService) selected.first, client, output, changeListener, refreshListener, progressSink, abort, scope);
	}

	@Override
	public void run(
		@NotNull SourceSelection selection,
		@NotNull RepositoryId repositoryId,
		@NotNull RepositoryClient client,
		@NotNull CommandOutputSink output,
		@NotNull RepositoryChangeListener changeListener,
		@NotNull TouchedProviderListener refreshListener,
		@NotNull ProgressSink progressSink,
		@NotNull Flag abort,
		@NotNull ShellScope scope) throws GitException {
		// A repository id of another type throws ClassCastException here.
		executeOnRepository(selection,
			(BitbucketServerRepositoryId) repositoryId,
			client, output, changeListener, refreshListener, progressSink, abort, scope);
	}

	/**
	 * Copies the stored "stash" entries into a new set and drops those without a root URL, so
	 * every later site match works with a URL.
	 */
	private static Set<StashAccountInfo> getStashAccounts(ServiceLocator serviceLocator) {
		Set<StashAccountInfo> accounts = new HashSet(serviceLocator.getSettingsStore().getUuids("stash"));
		accounts.removeIf(a -> a.getRootUrl() == null);
		return accounts;
	}

	private final ServiceLocator serviceLocator;

}
