package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Builds the merge request API of a GitLab repository for the account that was resolved for it:
 * the account's credentials are loaded, asking the user if allowed, and a refreshed token is stored
 * back with the account.
 */
final class GitLabApiBuilder {
	private final ServiceLocator locator;
	private final GitLabAccountKey config;
	private final boolean interactive;
	private final ShellScope scope;

	/**
	 * @param interactive whether the user may be asked for the account's credentials
	 * @param resolved    how the account was found; its configuration is the one given
	 */
	GitLabApiBuilder(@NotNull ServiceLocator locator, @NotNull GitLabAccountKey config, boolean interactive, @NotNull ShellScope scope,
	                 @NotNull ResolvedProvider resolved) {
		this.locator = locator;
		this.config = config;
		this.interactive = interactive;
		this.scope = scope;
	}

	@NotNull
	GitLabMergeRequestApi build(@NotNull GitLabProjectId repository) throws GitException {
		final HostingProviders store = locator.getSettingsStore();
		final GitLabAccount account = (GitLabAccount) store.resolveCredentials(config, interactive, scope);
		final String userId = account.getAccountId();
		if (userId == null) {
			throw new GitException("GitLab credentials are not yet configured.");
		}

		final GitLabConfig gitLabConfig = GitLabConfiguration.createClient(account, locator.getStatusCache());
		final DefaultUrlOpener opener = new DefaultUrlOpener(locator.getCommandQueue(), scope);
		final RepositorySession session = GitLabClient.createClient(account, locator.getOAuthProvider(), locator.getStatusCache(), opener, scope, () -> {
			if (config instanceof ProviderStore provider) {
				store.updateProvider(provider, account);
			}
		});
		final GitLabClient client = new GitLabClient(gitLabConfig, session, opener, locator.getOAuthProvider(), scope, null);
		return new GitLabNoteFactoryProvider(null, client, account, userId).createNoteFactory(repository);
	}
}
