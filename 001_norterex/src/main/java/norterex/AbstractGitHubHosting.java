/*
 * Connects a GitHub-style hosting service to the generic hosting-provider interface. Most
 * interface overrides cast the generic account, store and info types to GitHub types and delegate
 * to typed helpers. Loading an account's repositories builds an API client from the account's
 * token and lists its repositories. If any unknown scope is reported, or a "bad-gateway" error
 * occurs, the listing is repeated without organizations. Parent-URL resolution loads stored
 * credentials and fetches a repository's details, then those of its upstream if there is one.
 * Subclasses supply the account editor through createRepositoryQuery2.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.norterex.Icons;

import java.io.IOException;
import java.util.Collection;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractGitHubHosting
        implements HostingProvider {
	protected AbstractGitHubHosting(
			@NotNull ProxySettings proxySettings,
			@NotNull HasLicenseType licenseType,
			@NotNull FingerprintStore fingerprintStore,
			@NotNull UsageStats usageStats) {
		this.proxySettings = proxySettings;
		this.licenseType = licenseType;
		this.fingerprintStore = fingerprintStore;
		this.usageStats = usageStats;
	}

	/**
	 * Shared by this class and GitHubRepositoryLister. It is read with getValueSynchronized on
	 * every query, so a changed value takes effect on the next listing.
	 */
	static final BooleanProperty includeOrganizationsProp = new IncludeOrganizationsProperty();

	private static final Logger2 LOG = Log.getLogger("norterex.github.provider");

	@Override
	public @NotNull HostingAccountEditor createTask(
			@Nullable ProviderEditContext context,
			@NotNull Collection requestTarget,
			@NotNull Executor promise,
			@NotNull ShellScope monitor) {
		// Forwards to the subclass hook and adds the injected license type, proxy settings and
		// fingerprint store, so subclasses get them as arguments.
		return createRepositoryQuery2(context, licenseType, proxySettings, requestTarget, promise, fingerprintStore, monitor);
	}

	protected abstract HostingAccountEditor createRepositoryQuery2(
			@Nullable ProviderEditContext context,
			HasLicenseType licenseType,
			ProxySettings proxySettings,
			@NotNull Collection<? extends ResourceUri> requestTarget,
			Executor promise,
			FingerprintStore fingerprintStore,
			ShellScope monitor);

	public HostingProviderSetup createRepositoryView(
			@NotNull GitHubAccount provider,
			@NotNull PasswordStore credResolver,
			@NotNull HostingProviders serviceManager) {
		// The same resolver that createEditorPanel returns, wrapped in a panel for this account.
		ParentUrlResolver upstreamRepositories = createLoader(credResolver, provider, serviceManager);
		return new UpstreamRemotePanel(provider, upstreamRepositories);
	}

	public void loadAccountRepositories(
			@NotNull GitHubAccountData account,
			@NotNull TextSink populationText,
			@NotNull ShellScope monitor)
			throws IOException, ProxySyncException, MergeRequestException, GitException {
		// The listing below makes blocking network requests, so it is guarded against running on
		// the SWT UI thread.
		DisplayManager.checkNotSwtThread();

		// The account's randomId is used as the token id for every request below, so it must be
		// present.
		String tokenId = Assertions.requireNotNull(account.randomId());
		GitHubOAuthConfig baseUrl = GitHubConfiguration.createProvider(account, licenseType);

		BooleanFlag noOrganizations = new BooleanFlag(false);
		// The scope value itself is discarded. Any report at all only flips the flag that triggers
		// the retry without organizations.
		Consumer<String> unknownScopesSink = scope -> noOrganizations.setValue(true);

		GitHubApiClient client = new GitHubApiClient(baseUrl, tokenId, unknownScopesSink, proxySettings, fingerprintStore, usageStats, monitor);

		populationText.setText(UiStrings.ellipsize("Querying account"));

		GitHubRepositories repositories = new GitHubRepositories(client);
		// The login is fetched and stored on the account before the repository queries, so it is
		// set even if listing later fails.
		account.setAccount(repositories.getLogin());

		boolean noOrganizationsRetry;
		try {
			boolean includeOrganizations = includeOrganizationsProp.getValueSynchronized();
			populationText.setText(UiStrings.ellipsize("Querying user" + (includeOrganizations ? " and organization" : "") + " repositories"));

			// Arguments are client, own, top, organizations, starred. Only own repositories, plus
			// organizations when the property is on, are requested here.
			repositories.listRepositories(
					baseUrl.getClient(),
					true,
					false,
					includeOrganizations,
					false);

			// Read only after the call returns, so scopes reported while listing are taken into
			// account.
			noOrganizationsRetry = noOrganizations.getValue();
		} catch (MergeRequestException e) {
			LOG.warn(e.getMessage());
			//noinspection SpellCheckingInspection
			if ("bad-gateway".equals(e.getErrorCode())) {
				noOrganizationsRetry = true;
			} else {
				throw e;
			}
		}
		if (noOrganizationsRetry) {
			populationText.setText(UiStrings.ellipsize("Querying user repositories only"));

			LOG.warn("Querying organization repositories failed; retrying without organization repositories.");
			// Same query as before with organizations forced off.
			repositories.listRepositories(
					baseUrl.getClient(),
					true,
					false,
					false,
					false);
		}
	}

	@Override
	public @NotNull HostingProviderAuthenticator createPanel(@NotNull ShellScope monitor) {
		// The lister receives this provider so it can read the package-private proxy, license,
		// fingerprint and usage-stats fields.
		return new GitHubRepositoryLister(this, monitor);
	}

	public void addAccountIdentity(
			@NotNull GitHubAccount data,
			@NotNull ValueSink sink) {
		// Only the account's login is passed to the sink.
		sink.getLogger(data.getAccount());
	}

	@Override
	@NotNull
	public GitHubAccountData createConfiguration(
			@NotNull Object owner,
			@NotNull UUID randomId,
			@NotNull TokenStore store) {
		// The configuration is named by getName(), so each subclass's data carries its own
		// provider name.
		return new GitHubAccountData(owner, randomId, getName(), store);
	}

	@Override
	public @NotNull ProviderStore findConfiguration(
			@NotNull UUID hostId,
			@NotNull PasswordStore credResolver) {
		// A null preferences node gives an account with no stored preference backing.
		// loadConfiguration instead reads the UUID from the node, creating one if absent.
		return new GitHubAccount(hostId, null, credResolver, getName());
	}

	@Override
	public @NotNull ProviderStore loadConfiguration(@NotNull PrefsNode node,
													@NotNull PasswordStore credResolver) {
		return new GitHubAccount(ProviderStore.getOrCreateUuid(node), node, credResolver, getName());
	}

	public boolean sameAccount(
			@NotNull GitHubSite a,
			@NotNull GitHubSite b) {
		// Two sites match only when both login and root URL are equal, with two nulls counting as
		// equal. For example, the same login on two different hosts does not match.
		return Objects.equals(a.getAccount(), b.getAccount())
				&& Objects.equals(GitHubSite.getRootUrl(a), GitHubSite.getRootUrl(b));
	}

	@NotNull
	public ParentUrlResolver createLoader(
			@NotNull PasswordStore credResolver,
			@NotNull GitHubAccount account,
			@NotNull HostingProviders serviceManager) {
		// The result's flag is false when nothing could be queried: no credentials were loaded,
		// the URL does not match the account's site, or there is no token. It is true once the
		// details request ran. The repository is null when there is no upstream.
		final ParentUrlResolver resolver = (url, monitor) -> {
			// Loading may prompt for a password through the monitor's shell, and gives null when
			// no credentials are obtained.
			GitHubAccountData info = (GitHubAccountData) account.loadProvider(credResolver, PasswordPrompts.create(monitor));
			if (info == null) {
				return new ParentUrlResult(null, false);
			}

			GitHubRepository baseRepository = GitHubConfiguration.findRepository(url, info.asSite(), false);
			String tokenId = info.randomId();
			if (baseRepository == null || tokenId == null) {
				return new ParentUrlResult(null, false);
			}

			GitHubOAuthConfig baseUrl = GitHubConfiguration.createProvider(info, licenseType);
			// The scheme of the queried URL replaces the configured one, so requests use the same
			// scheme as the repository URL.
			GitHubOAuthConfig withUrlScheme = GitHubOAuthConfig.withClient(baseUrl, UrlScheme.fromUrl(url));
			// No unknown-scope callback is passed, because resolving a parent never retries.
			GitHubApiClient client = new GitHubApiClient(withUrlScheme, tokenId, null, proxySettings, fingerprintStore, usageStats, monitor);
			// Two requests are made: the first finds the upstream of the given repository, the
			// second fetches the upstream's own full details.
			GitHubRepository remoteRepository = new PullRequestClient(baseRepository, client).fetchRepositoryDetails().getUpstream();
			if (remoteRepository == null) {
				return new ParentUrlResult(null, true);
			}
			return new ParentUrlResult(
					new PullRequestClient(remoteRepository, client).fetchRepositoryDetails().getRepository(),
					true
			);
		};
		return resolver;
	}

	@Override
	@Nullable
	public Image getIcon() {
		return Icons.getSmallGithubRefreshImage();
	}

	@Nullable
	public HostingProviderResultSource createMenuProvider(
			@NotNull GitHubAccount account,
			@NotNull Refreshable browser) {
		return new RepositoryMenuProvider(this, account, browser);
	}

	/**
	 * Package-private so that GitHubRepositoryLister can pass them to its API client.
	 */
	final ProxySettings proxySettings;
	final HasLicenseType licenseType;
	final FingerprintStore fingerprintStore;
	@NotNull final UsageStats usageStats;

	@Override
	public @NotNull ParentUrlResolver createEditorPanel(
			@NotNull PasswordStore credResolver,
			@NotNull ProviderStore provider,
			@NotNull HostingProviders serviceManager) {
		// These overrides cast the generic types to GitHub types, so objects from another provider
		// would throw ClassCastException.
		return createLoader(credResolver, (GitHubAccount) provider, serviceManager);
	}

	@Override
	@Nullable
	public HostingProviderResultSource createBrowser(
			@NotNull ProviderStore account,
			@NotNull Refreshable browser) {
		return createMenuProvider((GitHubAccount) account, browser);
	}

	@Override
	public boolean hasSameParameters(
			@NotNull ProviderInfo a,
			@NotNull ProviderInfo b) {
		return sameAccount((GitHubSite) a, (GitHubSite) b);
	}

	@Override
	public void applyTo(@NotNull ProviderStore account, @NotNull ValueSink sink) {
		addAccountIdentity((GitHubAccount) account, sink);
	}

	@Override
	public void writeConfiguration(
			@NotNull CachedProvider provider,
			@NotNull TextSink populationText,
			@NotNull ShellScope monitor)
			throws IOException, ProxySyncException, MergeRequestException, GitException {
		loadAccountRepositories((GitHubAccountData) provider, populationText, monitor);
	}

	@Override
	public HostingProviderSetup createContextAction(
			@NotNull ProviderStore provider,
			@NotNull PasswordStore credResolver,
			@NotNull HostingProviders serviceManager) {
		return createRepositoryView((GitHubAccount) provider, credResolver, serviceManager);
	}
}
