/*
 * Produces repository credentials for a URL from the configured hosting-provider accounts.
 * generateCredentials first tries the account remembered for the URL. Otherwise it filters all
 * configured accounts through matchesProvider: a single match is used, several matches are
 * resolved by auto-pick, an error or a selection dialog, and no match leads to an offer to
 * configure a new account. Each account kind has its own matcher and credential builder, and each
 * matcher is gated by one of the boolean properties built in the static block. URL-to-account
 * remembering happens only when useHttpPath was set by create, and each branch that would open a
 * dialog returns null when no parent shell was given.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.io.IOException;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CredentialsGenerator implements AutoCredentialProvider {
    public static final BooleanProperty GITHUB_CLOUD_USE_TOKEN;
    public static final BooleanProperty GITHUB_ENTERPRISE_USE_TOKEN;
    private static final BooleanProperty GITLAB_CLOUD_USE_TOKEN;
    private static final BooleanProperty GITLAB_ENTERPRISE_USE_TOKEN;
    private static final BooleanProperty BITBUCKET_USE_TOKEN;
    private static final BooleanProperty AZURE_CLOUD_USE_TOKEN;
    private static final BooleanProperty AZURE_SERVER_USE_TOKEN;
    static final BooleanProperty AZURE_USE_TOKEN_FOR_AUTH;
    static final int DEBUG_BREAK_OAUTH_USER_NAME;
    static final Logger2 LOG;
    /**
     * Fixed at creation. It decides whether rememberProvider writes URL entries to the registry,
     * and whether several matches of one provider type open a selection dialog or are auto-picked.
     */
    private final boolean useHttpPath;
    final HostingProviders registry;
    private final ProxySettings settings;
    @NotNull
    final TransportContext environment;
    final ShellScope parent;

    public static CredentialsGenerator create(@Nullable ResourceUri url, @NotNull HostingProviders registry, @NotNull ProxySettings settings, @NotNull TransportContext environment,
                                              @Nullable ShellScope parent) {
        if (registry == null) {
            throwNullArgument(0);
        }

        if (settings == null) {
            throwNullArgument(1);
        }

        if (environment == null) {
            throwNullArgument(2);
        }

        // Example: with three configured accounts of which two match url, the count is 2 and
        // useHttpPath becomes true. With one match, or a null url, it is false.
        boolean useHttpPath = url != null && registry.getConfiguredProviders().stream().filter((provider) -> {
            return matchesProvider(url, provider);
        }).count() >= 2L;
        return new CredentialsGenerator(useHttpPath, registry, settings, environment, parent);
    }

    private CredentialsGenerator(boolean useHttpPath, HostingProviders registry, ProxySettings settings, @NotNull TransportContext environment, @Nullable ShellScope parent) {
        if (environment == null) {
            throwNullArgument(3);
        }

        this.useHttpPath = useHttpPath;
        this.registry = registry;
        this.settings = settings;
        this.environment = environment;
        this.parent = parent;
    }

    @Override
    @Nullable
    public GeneratedCredentials generateCredentials(@NotNull ResourceUri url) throws IOException, CancelledException4 {
        if (url == null) {
            throwNullArgument(4);
        }

        LOG.debug("Generate credentials for '" + url + "'");

        try {
            // A remembered account is trusted only while it still matches the URL. If it no longer
            // matches, its entry is cleared and the code falls through to a fresh search over all
            // configured accounts.
            ProviderStore account = this.registry.getProviderForUrl(url);
            if (account != null) {
                // Credentials are built before the match test, so a stale remembered account still
                // goes through its resolver once. A null result ends the call without trying the
                // fresh search.
                GeneratedCredentials credentials = this.credentialsFor(url, account);
                if (credentials == null) {
                    return null;
                }

                if (matchesProvider(url, account)) {
                    return credentials;
                }

                LOG.warn("Failed to match registered provider '" + account.getLabel() + "' for '" + url + "'.");
                this.rememberProvider(url, null);
            }

            List<ProviderStore> matchingProviders = this.findMatchingProviders(url);
            // An empty match list leads to the offer to configure a new account instead of a
            // selection.
            return matchingProviders.size() > 0 ? this.chooseCredentials(matchingProviders, url) : this.configureNewProvider(url);
        } catch (GitException ex) {
            // A GitException from any builder or resolver is rethrown as MergeRequestException,
            // keeping its message and turning a null detail into an empty string.
            throw new MergeRequestException(ex.getMessage(), StringUtils.nullToEmpty(ex.getDetail()), ex);
        }
    }

    @Override
    public void forgetCredentials(@NotNull ResourceUri url) {
        if (url == null) {
            throwNullArgument(5);
        }

        this.rememberProvider(url, null);
    }

    public boolean isUseHttpPath() {
        return this.useHttpPath;
    }

    @Nullable
    private GeneratedCredentials chooseCredentials(List<ProviderStore> matchingProviders, ResourceUri url) throws IOException, CancelledException4, GitException {
        // A single match is used directly with no dialog, even when parent is null. Beyond this
        // point, a missing parent yields null.
        if (matchingProviders.size() == 1) {
            return this.credentialsFor(url, matchingProviders.getFirst());
        } else if (this.parent == null) {
            return null;
        } else {
            Set providerTypes = (Set) matchingProviders.stream().map(provider -> {
                return provider.getName();
            }).collect(Collectors.toSet());
            // Matches from two or more different provider names at one URL are treated as a
            // configuration error and reported as IOException, never shown for selection.
            if (providerTypes.size() >= 2) {
                throw new IOException("Multiple provider configurations match the URL '" + url.asString() + "'.\n\nNorteRex supports multiple provider configurations, even for the same platform. However, having them at the same URL should not be possible.\n\nTo resolve this, please go to Preferences, Hosting Providers and check for any potentially redundant configurations. If you are confident that your configuration is correct, contact us at " + GitUser.getCommitterName() + ".");
            } else if (!this.useHttpPath) {
                // Without useHttpPath no choice could be remembered, so the pick is deterministic:
                // the match with the lowest id in natural order wins and a warning is logged. For
                // example, ids "b" and "a" pick "a".
                ProviderStore provider = CollectionUtils.sortedCopy(matchingProviders, Comparator.comparing((ProviderStore candidate) -> {
                    return candidate.getId();
                })).getFirst();
                LOG.warn("Auto-selecting " + provider.getLabel() + " (" + provider.getId() + ") as candidate out of " + matchingProviders
                        .size() + " settings, because 'useHttpPath' is not configured.");
                return this.credentialsFor(url, provider);
            } else {
                // At this point every match has the same provider name, so the set's only element
                // gives the type whose label titles the selection dialog.
                String providerType = (String) providerTypes.iterator().next();
                HostingProvider providerLabel = HostingProviders.getProviderById(providerType);
                String title = providerLabel.getLabel(true);
                boolean customAuth = isCustomAuth(url);
                // The selection dialog is built through BlockingLoader.getResult. Either a null
                // dialog or no selected account is turned into CancelledException4.
                ProviderCredentialsSelectorDialog dialog = (ProviderCredentialsSelectorDialog) BlockingLoader.getResult(() -> {
                    return new ProviderCredentialsSelectorDialog(url, title, matchingProviders, customAuth, this.parent);
                });
                ProviderStore selectedProvider = dialog != null ? dialog.selectedProvider : null;
                if (selectedProvider == null) {
                    throw new CancelledException4();
                } else {
                    // customAuth is passed on explicitly, so that for a URL with a non-root
                    // relative path the chosen account is remembered for that URL.
                    return this.credentialsFor(url, selectedProvider, customAuth);
                }
            }
        }
    }

    @Nullable
    private GeneratedCredentials configureNewProvider(@NotNull ResourceUri url) throws CancelledException4, GitException {
        if (url == null) {
            throwNullArgument(6);
        }

        if (this.parent == null) {
            return null;
        } else {
            // Each refusal here returns null rather than failing: no provider kind for the URL,
            // the user declining the question, or no token store obtained through the password
            // prompts. Only closing the settings page without an account counts as cancellation.
            HostingProvider provider = HostingProviders.findProvider(url);
            if (provider == null) {
                return null;
            } else {
                if (!BlockingLoader.succeeds(() -> {
                    return new OptionDialog("hostingProvider.canBeConfigured", "Hosting Providers", "Do you want to configure a " + provider.getLabel(true) + " hosting provider?", "The easiest way to access the repository at " + url
                            .asString() + " is through a hosting provider.", "Configure Hosting Provider", false, this.parent);
                })) {
                    return null;
                } else {
                    PasswordStore settings = this.registry.getPasswordStore();
                    TokenStore tokenStore = settings.getStore(PasswordPrompts.of(this.parent));
                    if (tokenStore == null) {
                        return null;
                    } else {
                        ProviderStore newProvider = (ProviderStore) new HostingProvidersSettingsPage(this, provider, settings, tokenStore).execute();
                        if (newProvider == null) {
                            throw new CancelledException4();
                        } else {
                            return this.credentialsFor(url, newProvider);
                        }
                    }
                }
            }
        }
    }

    @Nullable
    private GeneratedCredentials credentialsFor(ResourceUri url, ProviderStore provider) throws CancelledException4, GitException {
        // customAuth comes from the URL itself and is true only when the URL has a relative path
        // that is not the root.
        return this.credentialsFor(url, provider, isCustomAuth(url));
    }

    @Nullable
    private GeneratedCredentials credentialsFor(ResourceUri url, ProviderStore provider, boolean customAuth) throws CancelledException4, GitException {
        GeneratedCredentials delegate;
        // The account's concrete kind picks the builder. Stash-type settings are the only other
        // known kind: they get a warning and null. Any remaining kind raises BugException.
        if (provider instanceof GitHubAccount) {
            delegate = this.githubCredentials((GitHubAccount) provider);
        } else if (provider instanceof BitbucketAccountManager) {
            delegate = this.bitbucketCredentials((BitbucketAccountManager) provider);
        } else if (provider instanceof GitLabAccountStorage) {
            delegate = this.gitlabCredentials((GitLabAccountStorage) provider);
        } else {
            if (!(provider instanceof ClientAccountStore)) {
                if (provider instanceof StashSettingsType) {
                    LOG.warn("Can't create credentials for provider type '" + provider.getName() + "'");
                    return null;
                }

                throw new BugException();
            }

            delegate = this.azureCredentials((ClientAccountStore) provider);
        }

        // With customAuth the account just used is stored for this URL. The assertion demands that
        // the flag agrees with the URL, which holds for both callers.
        if (customAuth) {
            Assertions.assertTrue(isCustomAuth(url));
            this.rememberProvider(url, provider);
        }

        // Every non-null builder result is wrapped in DebugCorruptingCredentials, with this
        // generator passed along as its owner.
        return new DebugCorruptingCredentials(this, delegate);
    }

    private void rememberProvider(@NotNull ResourceUri url, @Nullable ProviderStore provider) {
        if (url == null) {
            throwNullArgument(7);
        }

        // Without useHttpPath nothing is written, so forgetCredentials and the clearing of stale
        // entries in generateCredentials do nothing in that case.
        if (this.useHttpPath) {
            this.registry.setProviderForUrl(url, provider);
        }
    }

    private List<ProviderStore> findMatchingProviders(@NotNull ResourceUri url) {
        if (url == null) {
            throwNullArgument(8);
        }

        return (List) this.registry.getConfiguredProviders().stream().filter((provider) -> {
            return matchesProvider(url, provider);
        }).collect(Collectors.toList());
    }

    @NotNull
    private GeneratedCredentials githubCredentials(@NotNull GitHubAccount account) throws CancelledException4, GitException {
        if (account == null) {
            throwNullArgument(9);
        }

        // The registry may prompt only when a parent shell exists. A null token from the resolved
        // configuration is treated as the user cancelling.
        GitHubAccountData configuration = (GitHubAccountData) this.registry.resolveCredentials(account, this.parent != null, this.parent);
        String token = configuration.randomId();
        if (token == null) {
            throw new CancelledException4();
        } else {
            return new GitHubTokenCredentials(this, token, configuration);
        }
    }

    @NotNull
    private GeneratedCredentials bitbucketCredentials(@NotNull BitbucketAccountManager provider) throws GitException {
        if (provider == null) {
            throwNullArgument(10);
        }

        BitbucketAccountEntry credentials = (BitbucketAccountEntry) this.registry.resolveCredentials(provider, this.parent != null, this.parent);
        DefaultUrlOpener environment = new DefaultUrlOpener(this.settings, this.parent);
        // The session gets a callback that writes the credentials object back to the registry
        // through updateProvider for this account.
        BitbucketSession auth = BitbucketClient.createSession(credentials, this.registry, environment, this.parent, () -> this.registry.updateProvider(provider, credentials));
        return new TokenAuthCredentials(this, auth, credentials);
    }

    @NotNull
    private GeneratedCredentials gitlabCredentials(@NotNull GitLabAccountStorage provider) throws GitException {
        if (provider == null) {
            throwNullArgument(11);
        }

        GitLabAccount configuration = (GitLabAccount) this.registry.resolveCredentials(provider, this.parent != null, this.parent);
        DefaultUrlOpener environment = new DefaultUrlOpener(this.settings, this.parent);
        // The client is built with a license supplier fixed to professional and a write-back
        // callback. Only the token from its repository is kept for the credentials.
        String token = GitLabClient.createClient(configuration, this.registry, () -> {
            return LicenseType.professional;
        }, environment, this.parent, () -> {
            this.registry.updateProvider(provider, configuration);
        }).getRepository().getToken();
        return new GitLabTokenCredentials(this, token);
    }

    @NotNull
    private GeneratedCredentials azureCredentials(@NotNull ClientAccountStore provider) throws GitException {
        if (provider == null) {
            throwNullArgument(12);
        }

        // As with the other builders, prompting is allowed only when parent is set. The account
        // list is logged sorted so the debug line is stable across runs.
        ClientAccount credentials = (ClientAccount) this.registry.resolveCredentials(provider, this.parent != null, this.parent);
        LOG.debug(() -> {
            return "Selected Azure DevOps configuration for accounts: " + CollectionUtils.sortedNaturalCopy(credentials.getAccounts());
        });
        DefaultUrlOpener environment = new DefaultUrlOpener(this.settings, this.parent);
        AzureContext context = AzureDevOpsApi.createConnection(credentials, this.registry, environment, this.parent, () -> {
            this.registry.updateProvider(provider, credentials);
        });
        // Unlike the other builders, the result keeps the account store itself along with the
        // connection context.
        return new OAuthCredentials(this, provider, context);
    }

    /**
     * Probes repository access with the configured token. It returns without error when the
     * repository, token or API paths cannot be found, or when hasRepository reports false for the
     * owner. A failing hasRepository or removeRepository call becomes a GitException with
     * user-facing text; the removeRepository case includes the settings link for review and is
     * marked as already logged.
     */
    private void checkOAuthAccess(ResourceUri url, GitHubAccountData configuration) {
        try {
            GitHubRepository repo = GitHubConfiguration.findRepository(url, configuration.asSite(), false);
            if (repo == null) {
                return;
            }

            String token = configuration.randomId();
            if (token == null) {
                return;
            }

            GitHubOAuthConfig paths;
            try {
                paths = GitHubOAuthConfig.withClient(GitHubConfiguration.createProvider(configuration, () -> {
                    return LicenseType.professional;
                }), UrlScheme.fromUrl(url));
            } catch (GitException ex) {
                return;
            }

            String owner = repo.getOwnerLower();

            GitHubApiClient client;
            try {
                client = new GitHubApiClient(paths, token, null, this.settings, this.registry, this.environment.getUsageStats(), this.parent);
            } catch (IOException ex) {
                throw new GitException(ex);
            }

            GitHubRepositories service = new GitHubRepositories(client);

            try {
                if (!service.hasRepository(owner)) {
                    return;
                }
            } catch (IOException ex) {
                LOG.error(ex.getMessage());
                throw new GitException("Authentication using OAuth failed",
                        "NorteRex failed to access the GitHub repository with auto-generated credentials.\n\nPlease check your GitHub Hosting Provider configuration in the Preferences and re-generate the token, if necessary.");
            }

            try {
                service.removeRepository(repo.getOwnerLower());
            } catch (IOException ex) {
                String reviewLink = GitHubOAuthConfig.getSettingsUrl(paths);
                StringBuilder builder = new StringBuilder();
                builder.append("NorteRex has problems accessing organization '");
                builder.append(repo.getOwner());
                builder.append("'. This may be caused by insufficient permissions. Please review:\n\n");
                builder.append("[");
                builder.append(reviewLink);
                builder.append("]");
                builder.append("\n\nThe original error message reported by GitHub is:\n\n");
                builder.append(ex.getMessage());
                GitException exception = new GitException("Authentication using OAuth failed", builder.toString());
                exception.markLogged();
                throw exception;
            }
        } catch (Throwable thrown) {
            // checked exceptions are passed on without being declared
            throw sneakyThrow(thrown);
        }
    }

    /**
     * True only for a URL whose relative path exists and is not the root; such URLs get their
     * account remembered after use.
     */
    private static boolean isCustomAuth(ResourceUri url) {
        FsPath path = url.getRelativePath();
        return path != null && !path.isRoot();
    }

    private static boolean matchesProvider(@NotNull ResourceUri url, @NotNull ProviderStore provider) {
        if (url == null) {
            throwNullArgument(13);
        }

        if (provider == null) {
            throwNullArgument(14);
        }

        // The matcher is chosen by the account's kind. Any kind other than the four handled here
        // never matches, so it can never be found by URL.
        if (provider instanceof GitHubAccount) {
            return matchesGitHub(url, (GitHubAccount) provider);
        } else if (provider instanceof BitbucketAccountManager) {
            return matchesBitbucket(url, (BitbucketAccountManager) provider);
        } else if (provider instanceof GitLabAccountStorage) {
            return matchesGitLab(url, (GitLabAccountStorage) provider);
        } else {
            return provider instanceof ClientAccountStore && matchesAzure(url, (ClientAccountStore) provider);
        }
    }

    private static boolean matchesGitHub(@NotNull ResourceUri url, @NotNull GitHubAccount provider) {
        if (url == null) {
            throwNullArgument(15);
        }

        if (provider == null) {
            throwNullArgument(16);
        }

        // Which property applies depends on the account: no root URL selects the cloud setting, a
        // root URL the enterprise setting. A disabled setting means no match.
        if (provider.getRootUrl() == null && !GITHUB_CLOUD_USE_TOKEN.getValueSynchronized() || provider
                .getRootUrl() != null && !GITHUB_ENTERPRISE_USE_TOKEN.getValueSynchronized()) {
            return false;
        } else {
            String host = url.getHost(true);
            String user = url.getUser();
            ResourceUri providerUrl = provider.getRootUrl();
            String normHost;
            // An account with a root URL must have the same host as the URL. An account without
            // one matches only when the URL's normalized host is github.com.
            if (providerUrl != null) {
                normHost = providerUrl.getHost(false);
                if (!Objects.equals(normHost, host)) {
                    return false;
                }
            } else {
                normHost = RepositoryMatches.normalizeHost(host);
                if (!Objects.equals(normHost, "github.com")) {
                    return false;
                }
            }

            String account = provider.getAccount();
            // The user check passes when the URL has no scheme, no user, or a user equal to the
            // account name. For example, user "u1" against account "u2" fails unless the URL has
            // no scheme.
            return url.getScheme() == null || user == null || Objects.equals(user, account);
        }
    }

    private static boolean matchesBitbucket(@NotNull ResourceUri url, @NotNull BitbucketAccountManager provider) {
        if (url == null) {
            throwNullArgument(17);
        }

        if (provider == null) {
            throwNullArgument(18);
        }

        // A single property covers all Bitbucket accounts, and the host must normalize to
        // bitbucket.org.
        if (!BITBUCKET_USE_TOKEN.getValueSynchronized()) {
            return false;
        } else {
            String host = url.getHost(true);
            String user = url.getUser();
            String normHost = RepositoryMatches.normalizeHost(host);
            if (!Objects.equals(normHost, "bitbucket.org")) {
                return false;
            } else {
                String account = provider.getAccount();
                // Unlike the GitHub check there is no exemption for a missing scheme: only a
                // missing user or an equal user passes.
                return user == null || Objects.equals(user, account);
            }
        }
    }

    private static boolean matchesGitLab(@NotNull ResourceUri url, @NotNull GitLabAccountStorage provider) {
        if (url == null) {
            throwNullArgument(19);
        }

        if (provider == null) {
            throwNullArgument(20);
        }

        // Same property choice as for GitHub, by presence of a root URL. GitLab matching compares
        // hosts only and never checks the URL's user.
        if (provider.getRootUrl() == null && !GITLAB_CLOUD_USE_TOKEN.getValueSynchronized() || provider
                .getRootUrl() != null && !GITLAB_ENTERPRISE_USE_TOKEN.getValueSynchronized()) {
            return false;
        } else {
            String host = url.getHost(false);
            ResourceUri providerUrl = provider.getRootUrl();
            if (providerUrl != null) {
                return Objects.equals(providerUrl.getHost(false), host);
            } else {
                String normHost = RepositoryMatches.normalizeHost(host);
                return Objects.equals(normHost, "gitlab.com");
            }
        }
    }

    private static boolean matchesAzure(@NotNull ResourceUri url, @NotNull ClientAccountStore provider) {
        if (url == null) {
            throwNullArgument(21);
        }

        if (provider == null) {
            throwNullArgument(22);
        }

        // After the property gate the account must match the URL. A URL with no relative path, or
        // a root path, matches on that alone; any deeper path is checked again by
        // matchesAccountLogged, which also receives the logger.
        if (provider.getRootUrl() == null && !AZURE_CLOUD_USE_TOKEN.getValueSynchronized() || provider
                .getRootUrl() != null && !AZURE_SERVER_USE_TOKEN.getValueSynchronized()) {
            return false;
        } else if (!AzureDevOpsConfig.matchesAccount(url, provider)) {
            return false;
        } else {
            FsPath relativePath = url.getRelativePath();
            return relativePath == null || relativePath.isRoot() || AzureDevOpsConfig
                    .matchesAccountLogged(url, provider, LOG);
        }
    }

    private static GitException authError(@Nullable String message, @NotNull String providerName) {
        if (providerName == null) {
            throwNullArgument(23);
        }

        // A null message selects the missing-token text; any other message selects the
        // check-configuration text. The message's own content never appears in the result.
        return message == null
                ? new GitException("Authentication using OAuth failed (see details below)", "Token is missing. Open the " + providerName + " Hosting Provider configuration in the Preferences and regenerate the token.")
                : new GitException("Authentication using OAuth failed (see details below)", "Check your " + providerName + " Hosting Provider configuration in the Preferences.");
    }

    // reports a violated @NotNull contract
    private static void throwNullArgument(int id) {
        // Maps each id to the parameter position it reports: 1 gives 2, 2 and 3 give 3, and the
        // listed first-parameter ids give 0. The rest (0, 14, 16, 18, 20, 22 and 23) give 1. The
        // result is always IllegalArgumentException.
        Object[] args = new Object[1];
        switch (id) {
            case 1:
                args[0] = "2";
                break;
            case 2:
            case 3:
                args[0] = "3";
                break;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 15:
            case 17:
            case 19:
            case 21:
                args[0] = "0";
                break;
            default:
                args[0] = "1";
        }

        String message = String.format("Argument %s for @NotNull parameter must not be null", args);
        throw new IllegalArgumentException(message);
    }

    /**
     * The cast to T is erased at runtime, so the Throwable is thrown unchanged, checked or not.
     * The RuntimeException return type only lets callers write throw sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        // Every property is created once at class load, before any matcher can read it.
        GITHUB_CLOUD_USE_TOKEN = new GitHubCloudTokenSetting();
        GITHUB_ENTERPRISE_USE_TOKEN = new GitHubEnterpriseTokenAuthProperty();
        GITLAB_CLOUD_USE_TOKEN = new GitLabCloudTokenAuthProperty();
        GITLAB_ENTERPRISE_USE_TOKEN = new GitLabSelfManagedTokenAuthProperty();
        BITBUCKET_USE_TOKEN = new BitbucketTokenAuthProperty();
        AZURE_CLOUD_USE_TOKEN = new AzureCloudTokenAuthProperty();
        AZURE_SERVER_USE_TOKEN = new AzureOnPremiseTokenAuthProperty();
        AZURE_USE_TOKEN_FOR_AUTH = new AzureOnPremiseEmptyUsernameProperty();
        DEBUG_BREAK_OAUTH_USER_NAME = SystemProperties.getInt("debug.breakOAuthGeneratorUserNameP", 0, 100, 0);
        LOG = Log.getLogger("norterex.hostingProvider");
    }
}
