/*
 * Base for GitHub tasks that need an API client and a pull request cache before doing their work.
 * run casts the repository id to GitHubRepository and calls execute. execute builds the client
 * through createGitHubClient with allowPrompts and searchForGitHubRemote both true, fetches the
 * cache session for the source path, and passes both to the subclass's postComment. The static
 * helpers resolve GitHub configuration against the account ids stored for github.com and
 * github.enterprise.
 */
package norterex;

import java.io.IOException;
import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ReviewUpdater implements HostingRepositoryTask {
	private final ServiceLocator settings;
	/**
	 * Supplies the PullRequestCache for the source path on each execute.
	 */
	@NotNull private final SessionProvider sessionProvider;

	/**
	 * Receives the built client and the session cache; called once per execute, after both have
	 * been obtained.
	 */
	protected abstract void postComment(@NotNull RepoPaths path, 
	                                    @NotNull PullRequestClient client,
	                                    @NotNull PullRequestCache pullRequestCache, 
	                                    @NotNull RepositoryClient repositoryClient,
	                                    @NotNull CommandOutputSink commandOutput,
	                                    @NotNull RepositoryChangeListener changeListener,
	                                    @NotNull TouchedProviderListener refreshListener, 
	                                    @NotNull ProgressSink progress, 
	                                    @NotNull Flag flag, 
	                                    @NotNull ShellScope shellScope) throws IOException, GitException;
	
	/**
	 * Differs from getGitHubConfig only in the last argument to GitHubConfiguration.create: false
	 * here, true there.
	 */
	public static boolean hasGitHubConfig(@NotNull SourceSelection source, @NotNull ServiceLocator settings) {
		return GitHubConfiguration.create(source.getQuery(), collectGitHubSet(settings), false) != null;
	}

	@Nullable
	public static GitHubConfiguration getGitHubConfig(@NotNull SourceSelection source, @NotNull ServiceLocator settings) {
		return GitHubConfiguration.create(source.getQuery(), collectGitHubSet(settings), true);
	}

	/**
	 * Returns whatever provider the resolver finds for either host kind, cast to GitHubSite,
	 * possibly null.
	 */
	@Nullable
	public static GitHubSite detectGitHub(@NotNull SourceSelection source, @NotNull GitHubRepository id, @NotNull ServiceLocator settings) {
		return (GitHubSite) ProviderResolver.resolve(source, id, settings, GitHubConfiguration::create, "github.com", "github.enterprise").provider;
	}

	@NotNull
	public static CacheKey createGitHubClient(boolean allowPrompts, 
	                                          @NotNull ServiceLocator settings, 
	                                          @NotNull SourceSelection source, 
	                                          @NotNull GitHubRepository id, 
	                                          @NotNull UsageStats usageStats, 
	                                          @NotNull ShellScope shellScope) throws GitException {
		return createGitHubClient(allowPrompts, true, settings, source, id, usageStats, shellScope);
	}

	/**
	 * Resolves the site, then its stored credentials, and builds a PullRequestClient over a
	 * GitHubApiClient. When searchForGitHubRemote is false, the repository id is withheld from the
	 * resolver but still used for the PullRequestClient. The returned CacheKey holds the client,
	 * the account data and the token.
	 */
	@NotNull
	public static CacheKey createGitHubClient(boolean allowPrompts, 
	                                          boolean searchForGitHubRemote, 
	                                          @NotNull ServiceLocator settings, 
	                                          @NotNull SourceSelection source,
	                                          @NotNull GitHubRepository id, 
	                                          @NotNull UsageStats usageStats, 
	                                          @NotNull ShellScope shellScope) throws GitException {
		ResolvedProvider resolved = ProviderResolver.resolveOrPrompt(source, searchForGitHubRemote ? id : null, settings, 
		                                            GitHubConfiguration::create, 
		                                            "GitHub", shellScope, "github.com", "github.enterprise");
		
		GitHubSite site = (GitHubSite)resolved.provider;
		// No resolved site means no configuration matched the source, and this is reported as a
		// GitException.
		if (site == null) {
			throw new GitException("GitHub configuration for '" + source.getSource() + "' could not be detected.");
		} else {
			GitHubAccountData acctData = (GitHubAccountData)settings.getSettingsStore().resolveCredentials(site, allowPrompts, shellScope);
			final String apiToken = acctData.randomId();
			final String apiEndpoint = acctData.randomId();
			// Both values come from separate randomId calls on the account data; if either is
			// null, the method throws GitException before any client is built.
			if (apiToken != null && apiEndpoint != null) {
				GitHubOAuthConfig provider = GitHubConfiguration.createProvider(acctData, settings.getStatusCache());

				GitHubApiClient client;
				try {
					client = new GitHubApiClient(provider, apiEndpoint, null, settings.getCommandQueue(), 
					                             settings.getOAuthProvider(), usageStats, shellScope, resolved.cleanup);
				} catch (IOException error) {
					throw new GitException(error);
				}
				
				return new CacheKey(new PullRequestClient(id, client), acctData, apiToken);
			} else {
				throw new GitException("GitHub credentials are not yet configured.");
			}
		}
	}
	
	/**
	 * Union of the account ids stored under the github.com and github.enterprise keys; both config
	 * helpers use it.
	 */
	public static Set collectGitHubSet(ServiceLocator settings) {
		return CollectionUtils.union(new Collection[]{settings.getSettingsStore().getUuids("github.com"), 
		             settings.getSettingsStore().getUuids("github.enterprise")});
	}

	protected ReviewUpdater(ServiceLocator settings, @NotNull SessionProvider sessionProvider) {
		this.settings = settings;
		this.sessionProvider = sessionProvider;
	}
	
	@Override
	public void run(@NotNull SourceSelection source, 
	                @NotNull RepositoryId repoId, 
	                @NotNull RepositoryClient repositoryClient,
	                @NotNull CommandOutputSink commandOutput, 
	                @NotNull RepositoryChangeListener changeListener, 
	                @NotNull TouchedProviderListener refreshListener, 
	                @NotNull ProgressSink progress, 
	                @NotNull Flag cancel, 
	                @NotNull ShellScope shellScope) throws IOException, GitException {
		execute(source, (GitHubRepository)repoId, repositoryClient, commandOutput, changeListener, refreshListener, progress, cancel, shellScope);
	}
	
	public void execute(@NotNull SourceSelection source, 
	                    @NotNull GitHubRepository id, 
	                    @NotNull RepositoryClient repositoryClient,
	                    @NotNull CommandOutputSink commandOutput, 
	                    @NotNull RepositoryChangeListener changeListener, 
	                    @NotNull TouchedProviderListener refreshListener, 
	                    @NotNull ProgressSink progress, 
	                    @NotNull Flag cancel, 
	                    @NotNull ShellScope shellScope) throws IOException, GitException {
		// The settings notifier serves as the usage stats argument.
		CacheKey value = createGitHubClient(true, true, settings, source, id, settings.getNotifier(), shellScope);
		PullRequestCache cache = this.sessionProvider.getSession(source.getSource());
		
		// requireNotNull checks the CacheKey's client slot before the subclass receives it.
		postComment(source.getSource(), Assertions.requireNotNull((PullRequestClient) value.first), cache, repositoryClient, commandOutput, changeListener, refreshListener, progress, cancel, shellScope);
	}
}
