/*
 * Supplies GitHub workflow runs for a repository as a StatusSource. create resolves the provider
 * settings and credentials, returning null when either is missing, and builds a workflow filter
 * from the credentials. fetch connects to the API, then, holding the shared lookups map's lock,
 * uses a WorkflowRunsLookup to find runs. It converts the WorkflowRun multimaps it gets back into
 * ProfileEntry multimaps.
 */
package norterex;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ProfileCatalog implements StatusSource {

    /**
     * Its location names the repository used for the URL and the lookup key; its onClose is handed
     * to the API connection.
     */
    @NotNull
    private final ProviderSettings settings;

    @NotNull
    private final GitHubSite site;

    @NotNull
    private final WorkflowFilter workflowFilter;

    /**
     * Maps a (repository, account) pair to a WorkflowRunsLookup. fetch reads it only while
     * synchronized on the map itself.
     */
    @NotNull
    private final Map lookups;

    @NotNull
    private final AppContext context;

    @NotNull
    private final ShellScope scope;

    @Nullable
    public static ProfileCatalog create(@Nullable final RepositoryInfo repository, @NotNull final Map lookups, @NotNull final AppContext context, @NotNull final ShellScope scope) {
        if (lookups == null) {
            throw new IllegalArgumentException("Argument 1 for @NotNull parameter must not be null");
        }
        if (context == null) {
            throw new IllegalArgumentException("Argument 2 for @NotNull parameter must not be null");
        }
        if (scope == null) {
            throw new IllegalArgumentException("Argument 3 for @NotNull parameter must not be null");
        }

        final Pair<RepositoryInfo, ProviderSettings> contextAndSettings = GitHubProviders.findGitHubSettings(repository, context, null);
        if (contextAndSettings == null) {
            return null;
        }

        // The credentials are the source of the workflow filter, so without them no catalog is
        // built.
        final Config config = repository.getCredentials();
        if (config == null) {
            return null;
        }

        final ProviderSettings settings = contextAndSettings.second;

        final WorkflowFilter workflowFilter = WorkflowFilter.fromSettings(config);

        return new ProfileCatalog(settings, settings.target, workflowFilter, lookups, context, scope);
    }

    /**
     * Rejects any null argument with IllegalArgumentException, then stores each one; create passes
     * the settings' target as the site.
     */
    public ProfileCatalog(
            @NotNull final ProviderSettings settings,
            @NotNull final GitHubSite site,
            @NotNull final WorkflowFilter workflowFilter,
            @NotNull final Map lookups,
            @NotNull final AppContext context,
            @NotNull final ShellScope scope) {
        if (settings == null) {
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
        }
        if (site == null) {
            throw new IllegalArgumentException("Argument 1 for @NotNull parameter must not be null");
        }
        if (workflowFilter == null) {
            throw new IllegalArgumentException("Argument 2 for @NotNull parameter must not be null");
        }
        if (lookups == null) {
            throw new IllegalArgumentException("Argument 3 for @NotNull parameter must not be null");
        }
        if (context == null) {
            throw new IllegalArgumentException("Argument 4 for @NotNull parameter must not be null");
        }
        if (scope == null) {
            throw new IllegalArgumentException("Argument 5 for @NotNull parameter must not be null");
        }

        this.settings = settings;
        this.site = site;
        this.workflowFilter = workflowFilter;
        this.lookups = lookups;
        this.context = context;
        this.scope = scope;
    }

    // implementation of StatusSource

    @NotNull
    @Override
    public ResourceUri getRepository() {
        ResourceUri result = ResourceUri.append(GitHubSite.getRootUrl(site), FsPath.fromPath(settings.location.getName()));
        if (result == null) {
            throw new IllegalStateException("@NotNull method must not return null");
        }
        return result;
    }

    /**
     * Connects to the API on every call. Holding the lookups lock, it uses the lookup mapped to
     * the (location, account) key, or a new one running on the context's executor, to find runs
     * for currentRefs and toLoad with the filter and progress. Both resulting multimaps then have
     * each WorkflowRun wrapped as a ProfileEntry.
     */
    @NotNull
    @Override
    public Pair<MultiMap<CommitRef3, ProfileEntry>, MultiMap<HeadInfoImpl, ProfileEntry>> fetch(
            @NotNull final Set currentRefs,
            @NotNull final Set toLoad,
            @NotNull final Defaults progress) throws GitException {

        if (currentRefs == null) {
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
        }
        if (toLoad == null) {
            throw new IllegalArgumentException("Argument 1 for @NotNull parameter must not be null");
        }
        if (progress == null) {
            throw new IllegalArgumentException("Argument 2 for @NotNull parameter must not be null");
        }

        final GitHubApiClient api = GitHubProviders.connectGitHub(site, context, scope, settings.onClose);

        final GitHubRepository location = settings.location;

        // Pairs the repository with the site's account so that lookups are told apart per account
        // as well as per repository.
        final NullablePair<GitHubRepository, String> key = new NullablePair<>(location, site.getAccount());

        final Pair<MultiMap<CommitRef3, WorkflowRun>, MultiMap<HeadInfoImpl, WorkflowRun>> result;
        synchronized (lookups) {
            WorkflowRunsLookup lookup = (WorkflowRunsLookup)lookups.get(key);
            if (lookup == null) {
                // The context's executor must be a ReusableThreadPool, or this cast throws
                // ClassCastException.
                lookup = WorkflowRunsLookup.create(location, api, (ReusableThreadPool)context.getExecutor());
            }
            // The two returned maps, keyed by ref and by head info, are passed on as first and
            // second.
            result = lookup.findRuns(location, api, (Set<CommitRef3>) currentRefs, (Set<HeadInfoImpl>) toLoad, workflowFilter, progress);
        }

        return new Pair(convert(result.first), convert(result.second));
    }

    /**
     * Copies every key into a new set multimap and wraps each of its runs in a ProfileEntry. The
     * entries are collected into a set, so entries equal under ProfileEntry's equals are kept
     * once.
     */
    private static MultiMap convert(MultiMap from) {
        MultiMap result = MultiMap.newSetMultimap();

        //noinspection SuspiciousMethodCalls
        for (final Object commit : (Set<Object>)from.keys()) {
            Set<WorkflowRun> entries = (Set<WorkflowRun>)from.get(commit);

            result.putAll(commit, (Collection)entries.stream().map(ProfileEntry::new).collect(Collectors.toSet()));
        }

        return result;
    }

    /**
     * Maps success, failure and pending to the matching CheckState, and every other status to
     * other.
     */
    private static CheckState toCheckState(@NotNull final RunStatus protocolStatus) {
        if (protocolStatus == null) {
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
        }

        if (protocolStatus == RunStatus.success) {
            return CheckState.success;
        }
        if (protocolStatus == RunStatus.failure) {
            return CheckState.failure;
        }
        if (protocolStatus == RunStatus.pending) {
            return CheckState.pending;
        }
        return CheckState.other;
    }
}
