/*
 * Finds the GitHub settings for a repository root and hands out pull request caches, one per
 * location and account, shared by all roots that resolve to the same pair. It also supplies an
 * operations factory that tries two build-status providers and then a profile catalog, and a
 * provider connector built around this object. The static helpers resolve settings, prompting only
 * when a scope is given, and open an API client with resolved credentials.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.norterex.AppContext;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GitHubProviders {
    static final BooleanProperty LOAD_ALL_PROP = new LoadAllPullRequestsProp();
    private final static Logger2 log = Log.getLogger("norterex.std.provider.access");

    @NotNull
    private final AppContext context;

    /**
     * Maps a (location, account) pair to its pull request cache; getProvider reads and fills it
     * under a lock on the map itself.
     */
    private final Map sessions;
    /**
     * Passed to the profile catalog's create call, so catalogs built for different roots all
     * receive this one map.
     */
    private final Map cachedRepos;
    /**
     * Passed to the second status provider's create call each time the operations factory runs.
     */
    private final Map cachedGitHub;
    private final ProviderConnector lookup;
    private final OperationsFactory providerFunction;

    public GitHubProviders(@NotNull AppContext context, @NotNull ShellScope scope) {
        this.sessions = new HashMap();
        this.cachedRepos = new HashMap();
        this.cachedGitHub = new HashMap();
        this.context = context;
        this.lookup = new CommitLookupFactory(this, scope, context);
        // Must run on the SWT thread. The first non-null provider wins, and a root that none of
        // them supports gives null.
        this.providerFunction = (RepositoryInfo root) -> {
            DisplayManager.checkSwtThread();
            TeamcityStatusProvider teamcity = TeamcityStatusProvider.create(root, context.getDevOpsContext(), scope);
            if (teamcity != null) {
                return teamcity;
            }
            JenkinsStatusProvider jenkins = JenkinsStatusProvider.create(root, this.cachedGitHub, context.getDevOpsContext(), scope);
            if (jenkins != null) {
                return jenkins;
            }
            ProfileCatalog catalog = ProfileCatalog.create(root, this.cachedRepos, context, scope);
            return catalog != null ? catalog : null;
        };
    }

    @NotNull
    public ProviderConnector getProviderConnector() {
        ProviderConnector lookup = this.lookup;
        return lookup;
    }

    @NotNull
    public OperationsFactory getOperationsFactory() {
        OperationsFactory providerFactory = this.providerFunction;
        return providerFactory;
    }

    @Nullable
    final CacheKey getProvider(@Nullable RepositoryInfo root, @Nullable ShellScope scope) {
        Pair settings = findGitHubSettings(root, this.context, scope);
        if (settings == null) {
            return null;
        }
        PullRequestCache cache;
        // The lock keeps concurrent callers from creating two caches for one key.
        synchronized (this.sessions) {
            cache = (PullRequestCache) this.sessions.computeIfAbsent(
                    new NullablePair(((ProviderSettings) settings.second).location, ((ProviderSettings) settings.second).target.getAccount()),
                    (Function<NullablePair, PullRequestCache>) key -> {
                        return new PullRequestCache();
                    });
        }
        return new CacheKey((RepositoryInfo) settings.first, (ProviderSettings) settings.second, cache);
    }

    @Nullable
    static Pair findGitHubSettings(@Nullable RepositoryInfo root, @NotNull ServiceLocator services, @Nullable ShellScope scope) {
        if (root == null) {
            return null;
        }
        HostingProviders providers = services.getSettingsStore();
        GitHubConfiguration configuration = GitHubConfiguration.create(root.getGitRepo(),
                (Set) providers.getConfiguredProviders().stream().filter(provider -> {
                    return provider instanceof GitHubAccount;
                }).map(provider -> {
                    return (GitHubAccount) provider;
                }).collect(Collectors.toSet()), false);
        if (configuration == null) {
            return null;
        }

        List<SiteEntry> list = (List) configuration.getEntries();
        SiteEntry site = null;
        if (list.size() == 1) {
            site = list.getFirst();
        } else {
            Remote remote = RemoteResolver.pickRemote(root.getGitRepo().getRemotes());
            if (remote != null) {
                Iterator<SiteEntry> it = list.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    SiteEntry candidate = it.next();
                    if (remote.asRefName().equals(candidate.getSite().asRefName())) {
                        site = candidate;
                        break;
                    }
                }
            }
        }
        if (site == null) {
            log.warn("Ambiguous GitHub settings for '" + root.getName() + "'");
            return null;
        }
        SourceSelection selection = SourceSelection.fromProvider(root);
        GitHubRepository repository = (GitHubRepository) site.getRepositoryId();
        DefaultChangeSetFactory changeSetFactory = new DefaultChangeSetFactory();
        ResolvedProvider resolved;
        if (scope != null) {
            resolved = ProviderResolver.resolveOrPrompt(selection, repository, services, changeSetFactory, "GitHub", scope, "github.com", "github.enterprise");
        } else {
            resolved = ProviderResolver.resolve(selection, repository, services, changeSetFactory, "github.com", "github.enterprise");
        }
        GitHubSite gitHubSite = (GitHubSite) resolved.provider;
        // A resolved result without a provider is logged and gives null; otherwise the pair holds
        // the root and its provider settings, including the resolver's cleanup.
        if (gitHubSite == null) {
            log.warn("No GitHub settings for '" + root.getName() + "'");
            return null;
        }
        return new Pair(root, new ProviderSettings(repository, gitHubSite, site.getSite(), resolved.cleanup));
    }

    @NotNull
    static GitHubApiClient connectGitHub(@NotNull GitHubSite site, @NotNull AppContext appContext, @NotNull ShellScope scope, @Nullable Runnable runnable) throws GitException {

        GitHubAccountData account = (GitHubAccountData) appContext.getSettingsStore().resolveCredentials(site, true, scope);
        GitHubOAuthConfig oauthConfig = GitHubConfiguration.createProvider(account, appContext.getStatusCache());
        String id = account.randomId();
        if (id == null) {
            throw new Cancellation();
        }
        HostingProviders hostingProviders = appContext.getSettingsStore();
        try {
            return new GitHubApiClient(oauthConfig, id, null, appContext.getCommandQueue(), hostingProviders, appContext.getNotifier(), scope, runnable);
        } catch (IOException ex) {
            throw wrapConnectionError(ex);
        }
    }

    @NotNull
    static GitException wrapConnectionError(@NotNull IOException exc) {
        return new GitException("Connection to GitHub failed", "Details: " + exc.getMessage(), exc);
    }
}
