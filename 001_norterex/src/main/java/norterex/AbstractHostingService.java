/*
 * Shared base for the GitLab hosting providers. It keeps the proxy settings, license holder and
 * fingerprint store given at construction and passes them to every client it builds. Each GitLab
 * client is built the same way: a DefaultUrlOpener over the proxy settings and shell, a
 * GitLabConfig from the account, a RepositorySession, and then a GitLabClient that combines them.
 * The overridden interface methods near the end cast the generic provider types to the GitLab
 * types and delegate to the typed methods, so any other implementation passed in fails with a
 * ClassCastException. Subclasses supply the editor panel through createService.
 */
package norterex;

import java.io.IOException;
import java.util.Collection;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.Executor;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractHostingService implements HostingProvider {
	/**
	 * Only the parent-project lookup in createLoader writes to this logger.
	 */
	private static final Logger2 log = Log.getLogger("norterex.gitlab");

	/**
	 * These fields are package-private so GitLabRepositoryLister can read them directly; despite
	 * its name, settings holds the ProxySettings.
	 */
	final ProxySettings settings;
	/**
	 * Holds the HasLicenseType value, not an account.
	 */
	final HasLicenseType account;
	final FingerprintStore context;

	/**
	 * Returns true only if every character passes isValidTokenChar; an empty token passes because
	 * the loop never runs, and a null token throws NullPointerException at length().
	 */
	public static boolean isValidToken(String token) {
		for (int n = 0; n < token.length(); n++) {
			if (!isValidTokenChar(token.charAt(n))) {
				return false;
			}
		}

		return true;
	}

	@NotNull
	protected abstract HostingAccountEditor createService(@Nullable ProviderEditContext storage, HasLicenseType settings, ProxySettings factory, @NotNull Executor gateway, FingerprintStore context, @NotNull ShellScope shell);

	/**
	 * Parameter names are crossed: factory (the proxy settings) goes to the settings field and
	 * settings (the license holder) goes to account.
	 */
	protected AbstractHostingService(@NotNull ProxySettings factory, @NotNull HasLicenseType settings, @NotNull FingerprintStore context) {
		this.settings = factory;
		this.account = settings;
		this.context = context;
	}

	@NotNull
	public String getDisplayName(@NotNull GitLabAccount account) {
		// The account is not consulted, so every account of this provider shows the same unlabeled
		// provider label.
		return getLabel(false);
	}

	@NotNull
	@Override
	public HostingProviderAuthenticator createPanel(@NotNull ShellScope shell) {
		return new GitLabRepositoryLister(this, shell);
	}

	@NotNull
	@Override
	public HostingAccountEditor createTask(@Nullable ProviderEditContext storage, @NotNull Collection infos, @NotNull Executor settings, @NotNull ShellScope shell) {
		// The Executor parameter is named settings, so this.settings must be used to reach the
		// proxy field; the infos collection is not passed on.
		HostingAccountEditor panel = createService(storage, this.account, this.settings, settings, this.context, shell);
		return panel;
	}

	@Nullable
	public HostingProviderSetup createEntry(@NotNull GitLabAccountStorage provider, @NotNull PasswordStore store, @NotNull HostingProviders services) {
		// The panel gets a resolver that is bound to this account storage and its password store.
		ParentUrlResolver loader = createLoader(store, provider, services);
		return new UpstreamRemotePanel(provider, loader);
	}

	public void loadRepository(@NotNull GitLabAccount account, @NotNull TextSink sink, @NotNull ShellScope shell) throws IOException, GitException {
		// Requests below go over the network, so the call must not run on the SWT UI thread.
		DisplayManager.checkNotSwtThread();

		DefaultUrlOpener opener = new DefaultUrlOpener(this.settings, shell);
		GitLabConfig baseUrl = GitLabConfiguration.createClient(account, this.account);
		RepositorySession prompt = GitLabClient.createClient(account, this.context, this.account, opener, shell, null);
		GitLabClient client = new GitLabClient(baseUrl, prompt, opener, this.context, shell, null);
		GitLabUserApi api = new GitLabUserApi(client);

		// Stores the user name reported by the server as the account id; the member-project list
		// that follows is not kept, and any exception from either request reaches the caller.
		account.setAccountId(api.getUsername());
		api.getMemberProjects();
	}

	/**
	 * Writes the root URL and account id joined by "/": root R with id "dev" gives R, "/", "dev";
	 * with only one of them, only that one is written. emptyToNull makes an empty id count as
	 * missing.
	 */
	public void appendLocation(@NotNull GitLabAccountStorage provider, @NotNull ValueSink writer) {
		ResourceUri baseUrl = provider.getRootUrl();
		String username = StringUtils.emptyToNull(provider.getAccountId());

		if (baseUrl != null) {
			writer.getLogger(baseUrl.toEncodedString(false));
		}

		// The separator is written only when both parts are present, so no leading or trailing
		// slash appears.
		if (baseUrl != null && username != null) {
			writer.getLogger("/");
		}

		if (username != null) {
			writer.getLogger(username);
		}
	}

	@NotNull
	@Override
	public GitLabAccount createConfiguration(@NotNull Object schememanager, @NotNull UUID uuid, @NotNull TokenStore tokenstore) {
		return new GitLabAccount(schememanager, uuid, this.getName(), tokenstore);
	}

	@NotNull
	@Override
	public ProviderStore findConfiguration(@NotNull UUID uuid, @NotNull PasswordStore store) {
		return new GitLabAccountStorage(uuid, null, store, this.getName());
	}

	@NotNull
	@Override
	public ProviderStore loadConfiguration(@NotNull PrefsNode node, @NotNull PasswordStore store) {
		return new GitLabAccountStorage(ProviderStore.getOrCreateUuid(node), node, store, this.getName());
	}

	/**
	 * Two keys match when both account id and site URL are equal; Objects.equals makes two null
	 * ids on the same site count as a match.
	 */
	public boolean isSameLocation(@NotNull GitLabAccountKey a, @NotNull GitLabAccountKey b) {
		return Objects.equals(a.getAccountId(), b.getAccountId()) && Objects.equals(GitLabAccountKey.getSiteUrl(a), GitLabAccountKey.getSiteUrl(b));
	}

	@NotNull
	public ParentUrlResolver createLoader(@NotNull PasswordStore secrets, @NotNull GitLabAccountStorage provider, @NotNull HostingProviders provider2) {
		// Resolves the web URL of the remote's parent project.
		return (remoteUrl, shell) -> {
			// Loading may prompt for a password through the shell; a null account ends the lookup
			// as a failure (null, false).
			GitLabAccount account = (GitLabAccount) provider.loadProvider(secrets, PasswordPrompts.create(shell));
			if (account == null) {
				return new ParentUrlResult(null, false);
			}
			// The remote URL must map to a project on this account's site, and the account needs
			// an id; otherwise the result is a failure.
			GitLabProjectId id = GitLabConfiguration.findRepositoryId(remoteUrl, account.asSite(), false);
			String userId = account.getAccountId();
			if (id == null || userId == null) {
				return new ParentUrlResult(null, false);
			}
			GitLabConfig base = GitLabConfiguration.createClient(account, this.account);
			DefaultUrlOpener opener = new DefaultUrlOpener(this.settings, shell);

			// Unlike loadRepository, this session gets a callback that writes the account back
			// through provider2.updateProvider.
			RepositorySession prompt = GitLabClient.createClient(account, this.context, this.account, opener, shell, () -> provider2.updateProvider(provider, account));

			GitLabClient client = new GitLabClient(base, prompt, opener, this.context, shell, null);
			NoteFactoryProvider factory = new GitLabNoteFactoryProvider(this, client, account, userId);
			// Exceptions from this first project fetch are not caught here and leave the resolver.
			GitLabProjectId parentId = factory.createNoteFactory(id).fetchProject().getParentProject();

			if (parentId == null) {
				// true here means the lookup worked and the project simply has no parent, unlike
				// the false results for failures.
				return new ParentUrlResult(null, true);
			}

			try {
				// fetchProject throws IOException undeclared; this keeps the catch clause valid
				if (false) throw (IOException) null;
				// A second fetch for the parent project gives its repository; an IOException is
				// logged and turned into (null, false).
				GitLabMergeRequestApi api = factory.createNoteFactory(parentId);
				SiteProject parent = api.fetchProject();
				return new ParentUrlResult(parent.getRepository(), true);
			} catch (IOException e) {
				log.error(e.getMessage(), e);
				return new ParentUrlResult(null, false);
			}
		};
	}

	@Override
	@Nullable
	public Image getIcon() {
		return com.miratra.norterex.Icons.getSmallGitlabRefreshImage();
	}

	/**
	 * Accepts ASCII digits and letters through the three range checks, and otherwise only '-' or
	 * '_'; for example "ab-C_9" passes while "a.b" fails on '.'.
	 */
	private static boolean isValidTokenChar(char c) {
		if (RangeUtils.isInRange('0', c, '9') || RangeUtils.isInRange('A', c, 'Z') || RangeUtils.isInRange('a', c, 'z')) {
			return true;
		} else {
			return "-_".indexOf(c) >= 0;
		}
	}

	@NotNull
	@Override
	public ParentUrlResolver createEditorPanel(@NotNull PasswordStore store, @NotNull ProviderStore providerStore, @NotNull HostingProviders services) {
		// The store must be a GitLabAccountStorage, or the cast throws.
		return this.createLoader(store, (GitLabAccountStorage) providerStore, services);
	}

	@Override
	public boolean hasSameParameters(@NotNull ProviderInfo lhs, @NotNull ProviderInfo rhs) {
		return this.isSameLocation((GitLabAccountKey) lhs, (GitLabAccountKey) rhs);
	}

	@Override
	public void applyTo(@NotNull ProviderStore providerStore, @NotNull ValueSink writer) {
		this.appendLocation((GitLabAccountStorage) providerStore, writer);
	}

	@Override
	public void writeConfiguration(@NotNull CachedProvider account, @NotNull TextSink sink, @NotNull ShellScope shell) throws IOException, GitException {
		// Delegates to loadRepository, so the same SWT-thread rule applies.
		this.loadRepository((GitLabAccount) account, sink, shell);
	}

	@Nullable
	@Override
	public HostingProviderSetup createContextAction(@NotNull ProviderStore providerStore, @NotNull PasswordStore secrets, @NotNull HostingProviders services) {
		return this.createEntry((GitLabAccountStorage) providerStore, secrets, services);
	}

	@Override
	@NotNull
	public String getConfigLabel(@NotNull CachedProvider account) {
		return this.getDisplayName((GitLabAccount) account);
	}

}

/*
 * Local Variables:
mode: java
c-basic-offset: 2
tab-width: 2
End:
*/
