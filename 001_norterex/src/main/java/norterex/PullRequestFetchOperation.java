/*
 * Brings the commits of hosted change requests into the local repository and records, for each
 * request, a synthetic merge commit under its ref. fetchAnchors plans temporary fetch refs for
 * source or target commits missing locally and runs one fetch per remote URL. It then checks that
 * the commits arrived, merges target and head into a detached commit (falling back to a head-only
 * commit when merging fails), points each request's ref at that commit and deletes the temporary
 * refs. For a single anchor, refreshWith stores the resulting commit and ref, and createQuery
 * later builds a commit-list query from them.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PullRequestFetchOperation extends AbstractProviderRefresher implements HostingQueryFactory {
    private static final Logger2 log = Log.getLogger("norterex.provider.fetch");
    /**
     * When this system property is true, every fetch runs even for commits already present
     * locally.
     */
    private static final boolean forceFetch = SystemProperties.getBoolean("debug.provider.fetch.force", false);

    private final ScanSnapshot anchor;
    private final ChangeGroup refType;

    /**
     * Merged commit and ref for the anchor, set by refreshWith; null until then.
     */
    private Pair result;

    public static boolean isFetchable(DirectedRelation pr) {
        return
            pr.getDirection().isReadable() &&
            !ScanSnapshot.isUnbound(pr.getEdge());
    }

    @NotNull
    public static Map fetchAnchors(
        @NotNull List<ScanSnapshot> anchors,
        boolean intermediate,
        @NotNull RepositoryClient repositoryEnvironment,
        @NotNull OutputListener output,
        @NotNull ChangeGroup refType,
        @NotNull ProgressSink progressMonitor) throws GitException {
        if(forceFetch) {
            log.warn("Forcing fetch; this is inefficient and may result in overly long running times and confusing behavior of Git commands.");
        }

        Repository6 git = repositoryEnvironment.openRepository();
        RemoteConfig branches = RemoteConfig.load(git);

        Map<ResourceUri, List<RefSpecMapping>> specs = new LinkedHashMap<>();
        List<PullRequestFetchContext> contexts = new ArrayList<>();

        // Leftover temporary refs are collected first. The same set also receives each newly
        // chosen name, so the cleanup at the end deletes old and new temporary refs together.
        final Set<CommitRef3> fetchRefs = Repository4.read(git.getHandle(), false).getRefNames()
            .stream()
            .filter(ref -> ref.getFullName().startsWith("refs/meta/norterex/fetchpr/"))
            .collect(Collectors.toSet());

        for(ScanSnapshot pr : anchors) {
            CommitRef3 target = PullRequestRef.refOf(pr);
            HostedRepositoryLocation source = pr.getRepository();

            Sha1Digest sourceCommit = source.getOptions().loadCredentials();
            TargetRepositoryLocation targetInfo = pr.getBranchRef();
            contexts.add(new PullRequestFetchContext(pr, source, sourceCommit, targetInfo, target));
        }

        // Fetch other side's commits that the pull request points to.
        for(PullRequestFetchContext context : contexts) {
            // Each missing commit adds a refspec that maps the hosted fetch ref onto a fresh
            // temporary ref. Refspecs are grouped by remote URL, so a URL shared by several
            // requests is fetched only once.
            if(!git.hasObject(context.head) || forceFetch) {
                ResourceUri anchorUrl = findAnchorUrl(context.repository, branches);
                if(anchorUrl == null) {
                    throw new GitException("No remoteUrl for " + refType.getNoun() + " anchor " + context.repository);
                }
                CommitRef3 fetch = context.repository.getFetchRef();
                if(fetch == null) {
                    throw new GitException("No fetch-ref for " + refType.getNoun() + " anchor " + context.repository);
                }

                RefSpecMapping spec = RefSpecMapping.of(fetch.getFullName(), newFetchRef(fetchRefs).getFullName(), false);
                specs.computeIfAbsent(anchorUrl, url -> new ArrayList<>()).add(spec);
            }
            if(!git.hasObject(context.remote.getSites().loadCredentials()) || forceFetch) {
                ResourceUri anchorUrl = findAnchorUrl(context.remote, branches);
                if(anchorUrl == null) {
                    throw new GitException("No remoteUrl for " + refType.getNoun() + " anchor " + context.repository);
                }
                CommitRef3 fetch = context.key.getBranchRef().getFetchRef();
                if(fetch == null) {
                    throw new GitException("No fetch-ref for " + refType.getNoun() + " anchor " + context.key.getBranchRef());
                }

                // Only the target side's temporary ref is kept on the context; when intermediate
                // is set, the fetched target commit is read back from it below.
                context.pending = newFetchRef(fetchRefs);
                RefSpecMapping spec = RefSpecMapping.of(fetch.getFullName(), context.pending.getFullName(), false);
                specs.computeIfAbsent(anchorUrl, url -> new ArrayList<>()).add(spec);
            }
        }
        for(ResourceUri url : specs.keySet()) {
            // LinkedHashMap keeps the URLs in first-seen order, so the fetches run in that order.
            repositoryEnvironment.createRemoteFetch().fetchUri(url, specs.get(url), TagMode.NONE, true, 0, output, progressMonitor);
        }
        for(PullRequestFetchContext context : contexts) {
            if(!git.hasObject(context.head)) {
                throw new GitException("Source commit '" + ObjectIds.toShortString(context.head) + "' could not be fetched.");
            }
            Sha1Digest targetCommit;
            // The fetched target tip is used only when intermediate is true and a target fetch
            // happened; otherwise the recorded target commit is used, and it must exist locally
            // either way.
            if(context.pending == null || !intermediate) {
                targetCommit = context.remote.getSites().loadCredentials();
            }
            else {
                targetCommit = git.requireCommit(context.pending);
            }
            if(!git.hasObject(targetCommit)) {
                throw new GitException("Target commit '" + ObjectIds.toShortString(targetCommit) + "' could not be fetched.");
            }
            context.pendingHead = targetCommit;
        }

        Map<ScanSnapshot, Pair> results = new HashMap<>();

        // Create pseudo commits: a merge commit between the currently tracked branch and the
        // to-be-fetched PR's head if it were already merged.

        for(PullRequestFetchContext context : contexts) {
            Commit2 headCommit = git.getCommit(context.head);

            PersonIdent2 author = headCommit.getAuthor();
            PersonIdent2 committer = headCommit.getCommitter();

            // With group label 'PR', timestamp 42 and title 'Fix', the commit message is 'PR #42:
            // Fix'.
            String label = refType.getLabel() + " #" + context.key.getTimestamp() + ": " + context.key.getLabel();

            Sha1Digest merged;
            GitRepository repository = git.getHandle();

            try {
                merged = repositoryEnvironment.createDetachedMergeCommand().mergeDetached(
                    context.pendingHead,
                    context.head,
                    label,
                    context.key.getLastModified(),
                    output);
            }
            catch(GitException ex) {
                // Fall back to a commit with the head's tree and the head as its only parent.
                log.warn("Merging failed for pull request #" + context.key.getTimestamp() + ": " + ex.getMessage());
                // The fallback commit keeps the head's tree and author, so the ref still shows the
                // request's own content when merging fails.
                merged = repository.writeCommit(headCommit.getTree(), Collections.singletonList(context.head), author, committer, label);
                output.writeOutput("Pull request is conflicting");
            }

            repositoryEnvironment.createRefCommand().updateRef(context.upstream, merged, null, output);

            // Results are keyed by snapshot, and the caller looks up its anchor by that key.
            results.put(context.key, new Pair(merged, context.upstream));
        }

        // Remove the temporary fetch refs.
        try {
            // A failed deletion is logged rather than thrown and ends the loop; the results are
            // still returned.
            for(CommitRef3 fetch : fetchRefs) {
                repositoryEnvironment.createRefCommand().deleteRef(fetch, output);
            }
        }
        catch(GitException ex) {
            log.error(ex);
        }

        return results;
    }

    public PullRequestFetchOperation(@NotNull SourceSelection repository, @NotNull ScanSnapshot anchor, @NotNull ProviderRefreshRequester remoteRef, @NotNull ChangeGroup refType, @NotNull ShellScope mergeConflictHandler) {
        super(repository, anchor.getBranchRef().getRepositoryId(), remoteRef, mergeConflictHandler);

        this.anchor = anchor;
        this.refType = refType;
    }

    @Override
    protected void refreshWith(@NotNull SourceSelection repository, @NotNull RepositoryId key, @NotNull RepositoryClient repositoryEnvironment, @NotNull CommandOutputSink context, @NotNull RepositoryChangeListener modelListener, @NotNull TouchedProviderListener remoteRefListener, @NotNull ProgressSink monitor, @NotNull Flag progressMonitor, @NotNull ShellScope mergeConflictHandler) throws GitException {
        // intermediate is false here, so the merge uses the recorded target commit rather than a
        // fetched tip.
        this.result = (Pair) fetchAnchors(Collections.singletonList(anchor), false, repositoryEnvironment, context.getMonitor(), refType, monitor).get(anchor);

        modelListener.notifyChanged(new ChangedEvent(repository.getSource(), FsPath.ROOT), ChangeType.INFINITY, true);

        remoteRefListener.refresh(key);

        // The source repository is refreshed too, but only when its id is known.
        final RepositoryId sourceId = anchor.getRepository().getRepositoryId();
        if(sourceId != null) {
            remoteRefListener.refresh(sourceId);
        }
    }

    @Override
    @Nullable
    public HostingQuery createQuery(@NotNull RefNameSet selection) {
        // No query exists before refreshWith has stored a result, or when the anchor was absent
        // from the results.
        if(result == null) {
            return null;
        }

        return new CommitListQuery((Sha1Digest) result.first, (CommitRef3) result.second, selection);
    }

    /**
     * Names are random values in [0, Long.MAX_VALUE) under the temporary prefix; for example,
     * Math.random() returning 0.5 gives roughly 4611686018427387903. Each name is added to the
     * shared set, which marks it as taken and schedules it for deletion. After 1000 collisions a
     * BugException is thrown.
     */
    private static CommitRef3 newFetchRef(Set<CommitRef3> existing) {
        for(int i = 0; i < 1000; i++) {
            CommitRef3 ref = CommitRef3.fromName("refs/meta/norterex/fetchpr/" +
                (long)(Long.MAX_VALUE * Math.random()));
            if(existing.add(ref)) {
                return ref;
            }
        }

        throw new BugException();
    }

    @Nullable
    private static ResourceUri findAnchorUrl(@NotNull AbstractHostedRepositoryLocation repo, @NotNull RemoteConfig branches) throws GitException {
        CloneUrls urls = repo.getUrl();
        if(urls == null) {
            return null;
        }

        log.debug("Get anchor URL for " + urls);
        for (Pair<Remote, ResourceUri> pair : (List<Pair<Remote, ResourceUri>>) CloneUrls.matchSites(repo.getUrl(), branches)) {
            Remote config = pair.first;
            ResourceUri configUrl = pair.second;
            ResourceUri remoteUrl = config.getFetchUrl();

            log.debug("  ... checking entry " + remoteUrl);
            if(remoteUrl != null && RepositoryMatches.sameRepository(remoteUrl, configUrl, true)) {
                log.debug("  => matching!");
                return configUrl;
            }
        }

        throw new GitException("Could not determine anchor url for '" + urls.toString() + "'");
    }
}
