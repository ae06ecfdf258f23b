package norterex;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base for Bitbucket pull-request and comment actions; each run resolves the site and credentials
 * again before delegating to the subclass.
 */
abstract class BitbucketOperation implements HostingRepositoryTask {
	private final ServiceLocator context;
	
	protected abstract void performOperation(@NotNull final RepoPaths paths, @NotNull final BitbucketPullRequests details,
			@NotNull final RepositoryClient client, @NotNull final CommandOutputSink output, @NotNull final RepositoryChangeListener changeListener,
			@NotNull final TouchedProviderListener refreshListener, @NotNull final ProgressSink sink, @NotNull final Flag flag,
			@NotNull final ShellScope scope) throws IOException, GitException;
	
	/**
	 * True when a Bitbucket site matches the selection's query; passes false to createConfig, unlike
	 * findConfiguration, which passes true.
	 */
	public static boolean isConfigured(@NotNull final SourceSelection source, @NotNull final ServiceLocator context) {
		final Set uuids = getBitbucketSettings(context);
		
		return BitbucketConfig.createConfig(source.getQuery(), uuids, false) != null;
	}
	
	@Nullable
	public static BitbucketConfig findConfiguration(@NotNull final SourceSelection source, @NotNull final ServiceLocator context) {
		final Set uuids = getBitbucketSettings(context);
		
		return BitbucketConfig.createConfig(source.getQuery(), uuids, true);
	}
	
	@NotNull
	public static Pair prepareOperation(final boolean interactive, @NotNull final ServiceLocator context,
			@NotNull final SourceSelection query, @NotNull final BitbucketRepositoryId currentRepository, @NotNull final ShellScope scope) throws IOException, GitException {
		// The label passed here is "GitLab" although the lookup and type filter are Bitbucket; it
		// is kept as it stands.
		final ResolvedProvider resolvedProvider = ProviderResolver.resolveOrPrompt(query, currentRepository, context, BitbucketConfig::createConfig, "GitLab",
		                                                                           scope, new String[]{"bitbucket"});
		
		final BitbucketAccount config = (BitbucketAccount)resolvedProvider.provider;
		if (config == null) {
			throw new GitException("Bitbucket configuration could not be detected.");
		}
		
		final HostingProviders store = context.getSettingsStore();
		// The cast assumes the store returns a Bitbucket entry for a Bitbucket account; another
		// entry type fails with ClassCastException.
		final BitbucketAccountEntry configEntry = (BitbucketAccountEntry)store.resolveCredentials(config, interactive, scope);
		final String username = configEntry.getAccount();
		final String refreshToken = configEntry.getRefreshToken();
		// Both the account and the refresh token must be present; either null aborts before any
		// client is built.
		if (username == null) {
			throw new GitException("Bitbucket credentials are not yet configured.");
		}
		if (refreshToken == null) {
			throw new GitException("Bitbucket credentials are not yet configured.");
		}
		
		// The account manager is looked up before the session so the refresh callback below always
		// has a non-null target.
		final BitbucketAccountManager details = findInternalSettings(config, context);
		if (details == null) {
			throw new GitException("Could not determine internal setting configuration for the selected Bitbucket site");
		}
		
		final BitbucketServer bbConfig = BitbucketConfig.createRemote(configEntry);
		final ProxySettings proxySettings = context.getCommandQueue();
		final DefaultUrlOpener opener = new DefaultUrlOpener(proxySettings, scope);
		// The callback stores the entry back through the manager, so refreshed credentials persist
		// in the settings store.
		final BitbucketSession repoContext = BitbucketClient.createSession(configEntry, context.getOAuthProvider(), opener, scope, () -> {
			store.updateProvider(details, configEntry);
		});
		final BitbucketClient client = new BitbucketClient(bbConfig, repoContext, opener, context.getOAuthProvider(), scope, resolvedProvider.cleanup);
		// A null id becomes an empty string, so the second element of the pair is never null.
		final String user = StringUtils.nullToEmpty(configEntry.getAccountId());
		final BitbucketPullRequests methods = new BitbucketPullRequests(currentRepository, client, configEntry);
		return new Pair(methods, user);
	}
	
	protected BitbucketOperation(@NotNull final ServiceLocator context) {
		this.context = context;
	}
	
	public void execute(@NotNull final SourceSelection source, @NotNull final BitbucketRepositoryId currentRepository,
			@NotNull final RepositoryClient client, @NotNull final CommandOutputSink output, @NotNull final RepositoryChangeListener changeListener,
			@NotNull final TouchedProviderListener refreshListener, @NotNull final ProgressSink sink, @NotNull final Flag flag,
			@NotNull final ShellScope scope) throws IOException, GitException {
		// Always interactive: this path may prompt for a provider or credentials.
		final Pair config = prepareOperation(true, context, source, currentRepository, scope);
		// The pair's first element is the pull-request API built in prepareOperation; the user
		// string is not used here.
		performOperation(source.getSource(), (BitbucketPullRequests)config.first, client, output, changeListener, refreshListener, sink, flag, scope);
	}
	
	private static Set getBitbucketSettings(final ServiceLocator context) {
		final HostingProviders store = context.getSettingsStore();
		return store.getUuids("bitbucket");
	}
	
	@Nullable
	private static BitbucketAccountManager findInternalSettings(@NotNull final BitbucketAccount config, @NotNull final ServiceLocator context) {
		final HostingProviders store = context.getSettingsStore();
		final List all = store.getConfiguredProviders();
		Iterator iterator = all.iterator();
		
		ProviderStore details;
		do {
			if (!iterator.hasNext()) {
				return null;
			}
			
			details = (ProviderStore)iterator.next();
		} while(details.getOwner() != config.getOwner() || !(details instanceof BitbucketAccountManager));
		
		return (BitbucketAccountManager)details;
	}
	
	@Override
	public void run(@NotNull final SourceSelection source, @NotNull final RepositoryId repository,
			@NotNull final RepositoryClient client, @NotNull final CommandOutputSink output, @NotNull final RepositoryChangeListener changeListener,
			@NotNull final TouchedProviderListener refreshListener, @NotNull final ProgressSink sink, @NotNull final Flag flag,
			@NotNull final ShellScope scope) throws IOException, GitException {
		execute(source, (BitbucketRepositoryId)repository, client, output, changeListener, refreshListener, sink, flag, scope);
	}
}
