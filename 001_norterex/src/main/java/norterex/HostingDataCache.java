/*
 * Holds the pull-request state of one repository for a session: pull-request refs read from the
 * repository, the selected relations, the subclass-built nodes and snapshot, and filter settings.
 * loadPullRequests fills the ref map, while updateSelection and updateRefs replace the selection
 * and node data. Changes made through updateSelection, updateRefs and the two setters end in
 * notifySession, which hands this cache to the attached session. Lookups join the two sides by
 * matching a relation's commit sequence key against a pull-request ref's key. State is guarded by
 * the instance monitor, and the session is called outside it.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class HostingDataCache extends CommitAnnotationCache
{
    private static final Logger2 log = Log.getLogger("norterex.hosting");

    /**
     * Scans refs under "pulls" and maps each target commit to a PullRequestRef; refs whose key or
     * number can't be extracted are logged and skipped. Because the map is keyed by target, two
     * refs pointing at the same commit keep only the last one put.
     */
    public static Map collectPullRequests(@NotNull Repository4 repository, @NotNull GitRepository r)
            throws CorruptObjectException2, InvalidObjectIdException, MissingObjectException2, UnexpectedTypeException
    {
        Map requests = new HashMap();

        for (CommitRef3 ref : (List<CommitRef3>) RefList.getRefsUnder("pulls", repository))
        {
            String provider = PullRequestRef.extractKey(ref);
            Long id = PullRequestRef.extractNumber(ref);
            if (provider == null || id == null)
            {
                log.warn("Invalid pull-request ref '" + ref.getFullName() + "'.");
                continue;
            }

            Sha1Digest target = repository.getId(ref);
            Commit2 c = r.readTree(target);
            Sha1Digest leftParent;
            Sha1Digest rightParent;
            List parents = c.getParents();
            // A two-parent commit is read as a merge: the first parent becomes the left side and
            // the second the right side. With one parent, or three, the target itself is the right
            // side and there is no left side.
            if (parents.size() == 2)
            {
                rightParent = (Sha1Digest) parents.get(1);
                leftParent = (Sha1Digest) parents.getFirst();
            }
            else
            {
                rightParent = target;
                leftParent = null;
            }
            requests.put(target, new PullRequestRef(provider, id, target, ref, c, leftParent, rightParent));
        }

        return requests;
    }

    @Nullable
    public static DirectedRelation findNodeFor(@NotNull Sha1Digest commit, @Nullable HostingDataCache cache)
    {
        return cache != null ? cache.findNode(commit) : null;
    }

    /**
     * The selected relation whose pull request has the given pull request ref key, or null.
     */
    @Nullable
    public static DirectedRelation findRelation(@NotNull HostingDataCache cache, @NotNull String key)
    {
        Set selected = cache.getSelectedRefs();
        if (selected == null)
        {
            return null;
        }
        for (DirectedRelation relation : (Set<DirectedRelation>) selected)
        {
            // The first match wins; when several selected relations share the key, set iteration
            // order decides which one that is.
            if (PullRequestRef.matchesKey(relation.getEdge().getCommitSequenceKey(), key))
            {
                return relation;
            }
        }
        return null;
    }

    @Nullable
    public static PullRequestRef findPullRequestFor(DirectedRelation relation, @Nullable HostingDataCache cache)
    {
        return cache != null ? cache.findPullRequest(relation) : null;
    }


    /**
     * Subclasses turn the pull requests and their mapped entries into the node map that updateRefs
     * stores as mappedPulls; updateRefs calls this before taking the lock.
     */
    protected abstract Map buildNodes(
            @NotNull Collection pullRequests,
            Map pullRequestsToNodes,
            @NotNull LinkCreator linkFormatter);

    /**
     * Subclasses build the snapshot that updateRefs stores; if this throws, updateRefs stores
     * nothing and sends no notification.
     */
    protected abstract PullRequestSnapshot buildResult(
            @NotNull Collection pullRequests,
            Map mappedNodes,
            @NotNull RepoPaths repoName,
            @NotNull PrioritizedClientEnvironmentFactory clientEnvironment,
            @NotNull LinkCreator linkFormatter) throws GitException;


    private final RepositoryMatches environment;
    private final SourceSelection repository;
    private final LinkCreator account;

    private AbstractPullRequestProvider session;
    /**
     * Keyed by target commit id, as filled by collectPullRequests; empty until loadPullRequests
     * runs.
     */
    private Map pullRequestsByRef = Collections.emptyMap();
    private Set selectedRefs = new HashSet();
    private boolean allRefs;
    private RemoteConfig clientHandle;
    /**
     * Set copy of the last collection given to updateRefs, compared against the next call to skip
     * repeats.
     */
    private Set pulls = new HashSet();
    private Map mappedPulls;
    private PullRequestSnapshot snapshot;
    private boolean loaded;
    private boolean showClosed;
    private boolean initialized;
    @Nullable
    private String searchText;

    @Nullable
    private String selectedBranch;

    protected HostingDataCache(@NotNull RepositoryMatches environment, @NotNull SourceSelection repository, @NotNull LinkCreator account)
    {
        this.environment = environment;
        this.repository = repository;
        this.account = account;
    }

    /**
     * Takes the other cache's state under both monitors, this one first and then the source. The
     * sets and maps become shared references rather than copies. The ref map, session and
     * initialized flag keep their own values.
     */
    protected synchronized void copyFrom(HostingDataCache source)
    {
        synchronized (source)
        {
            selectedRefs = source.selectedRefs;
            allRefs = source.allRefs;
            clientHandle = source.clientHandle;
            mappedPulls = source.mappedPulls;
            snapshot = source.snapshot;
            loaded = source.loaded;
            showClosed = source.showClosed;
            pulls = source.pulls;
            selectedBranch = source.selectedBranch;
            searchText = source.searchText;
        }
    }

    @NotNull
    public final RepositoryMatches getEnvironment()
    {
        return environment;
    }

    @NotNull
    public final SourceSelection getRepository()
    {
        return repository;
    }

    @NotNull
    public final synchronized Map getPullRequests()
    {
        // The read-only view wraps the map held at call time; a later loadPullRequests swaps in a
        // new map, so an old view keeps showing the old one.
        return Collections.unmodifiableMap(pullRequestsByRef);
    }

    @Nullable
    public final synchronized Set getSelectedRefs()
    {
        return selectedRefs;
    }

    @Nullable
    public final synchronized Set getPulls()
    {
        return pulls;
    }

    @Nullable
    protected final synchronized Map getMappedPulls()
    {
        return mappedPulls;
    }

    protected final synchronized PullRequestSnapshot getSnapshot()
    {
        return snapshot;
    }

    public final synchronized void loadPullRequests(
            @NotNull Repository4 repository,
            @NotNull GitRepository r) throws CorruptObjectException2, InvalidObjectIdException, MissingObjectException2, UnexpectedTypeException
    {
        pullRequestsByRef = collectPullRequests(repository, r);
    }

    public final void updateSelection(
            @NotNull Set selection,
            boolean allRefs,
            @NotNull RepositoryClientFactory clientEnvironment) throws SourceException, RepositoryException, GitStateException
    {
        // The remote config is loaded outside the lock and before the equality check, so it is
        // reloaded on every call, even when the selection turns out unchanged; the client is
        // closed when the block ends.
        try (RepositoryClient c = clientEnvironment.createClientEnvironment(repository.getSource()))
        {
            clientHandle = RemoteConfig.load(c.openRepository());
        }

        synchronized (this)
        {
            // With the same selection and flag nothing changes: initialized keeps its value and no
            // notification is sent.
            if (Objects.equals(selection, selectedRefs) && allRefs == this.allRefs)
            {
                return;
            }
            // Copied so later changes to the caller's set don't reach the cache.
            selectedRefs = new HashSet(selection);
            this.allRefs = allRefs;
            initialized = true;
        }
        // Runs after the lock is released; refreshStatuses takes the lock itself.
        refreshStatuses();
        notifySession();
    }

    public final void updateRefs(
            @NotNull Collection pulls,
            Map mappedPulls,
            boolean loaded,
            boolean showClosed,
            @NotNull PrioritizedClientEnvironmentFactory clientEnvironment) throws GitException
    {
        // Both are built before locking, so slow subclass work doesn't block readers. If the pulls
        // and flags turn out unchanged, the built results are discarded.
        Map nodes = buildNodes(pulls, mappedPulls, this.account);
        PullRequestSnapshot result = buildResult(pulls, mappedPulls, repository.getSource(), clientEnvironment, this.account);
        synchronized (this)
        {
            Set s = new HashSet(pulls);
            // The check ignores mappedPulls: a call with the same pulls and flags but different
            // mapped entries changes nothing.
            if (Objects.equals(s, this.pulls) && showClosed == this.showClosed && loaded == this.loaded)
            {
                return;
            }
            this.pulls = s;
            this.mappedPulls = nodes;
            this.loaded = loaded;
            this.snapshot = result;
            this.showClosed = showClosed;
        }
        notifySession();
    }

    public final synchronized boolean isInitialized()
    {
        return initialized;
    }

    @Nullable
    public final synchronized String getSearchText()
    {
        return searchText;
    }

    public final void setSearchText(@Nullable String searchText)
    {
        synchronized (this)
        {
            if (Objects.equals(this.searchText, searchText))
            {
                return;
            }
            this.searchText = searchText;
        }
        notifySession();
    }

    @Nullable
    public final synchronized String getSelectedBranch()
    {
        return selectedBranch;
    }

    public final void setSelectedBranch(@Nullable String selectedBranch)
    {
        synchronized (this)
        {
            if (Objects.equals(this.selectedBranch, selectedBranch))
            {
                return;
            }
            this.selectedBranch = selectedBranch;
        }
        notifySession();
    }

    /**
     * The failure of the last refresh, or null when it succeeded; the refresher shows it as the
     * status title (see AbstractSyncPanel.refreshAll).
     */
    public final void setError(@Nullable String error)
    {
        // Stores the message through setSelectedBranch, so it shares that field, its equality
        // check and its notification.
        setSelectedBranch(error);
    }

    public final synchronized boolean isLoaded()
    {
        return loaded;
    }

    public final synchronized boolean isShowClosed()
    {
        return showClosed;
    }

    public final synchronized boolean isAllRefs()
    {
        return allRefs;
    }

    @Nullable
    synchronized RemoteConfig getClientHandle()
    {
        return clientHandle;
    }

    /**
     * A cache is attached to at most one session; a second attach fails the assertion.
     */
    synchronized void attach(@NotNull AbstractPullRequestProvider session)
    {
        Assertions.assertTrue(this.session == null);
        this.session = session;
    }

    /**
     * Finds the selected relation for a commit in two steps: first the commit to a pull-request
     * ref through the map, then the ref's key to a relation. Returns null when there is no
     * selection, no pull request on that commit, or no relation with that key.
     */
    @Nullable
    protected final synchronized DirectedRelation findNode(Sha1Digest commit)
    {
        Set ref = getSelectedRefs();
        if (ref == null)
        {
            return null;
        }
        PullRequestRef pr = (PullRequestRef) pullRequestsByRef.get(commit);
        if (pr == null)
        {
            return null;
        }

        for (DirectedRelation relation : (Set<DirectedRelation>) ref)
        {
            if (PullRequestRef.matchesKey(relation.getEdge().getCommitSequenceKey(), pr.getKey()))
            {
                return relation;
            }
        }
        return null;
    }

    /**
     * Reverse of findNode: scans every pull-request ref for one whose key matches the relation's;
     * when several match, map iteration order decides which one is returned.
     */
    @Nullable
    protected final synchronized PullRequestRef findPullRequest(DirectedRelation relation)
    {
        if (selectedRefs == null)
        {
            return null;
        }

        for (PullRequestRef r : (Collection<PullRequestRef>) pullRequestsByRef.values())
        {
            if (PullRequestRef.matchesKey(relation.getEdge().getCommitSequenceKey(), r.getKey()))
            {
                return r;
            }
        }
        return null;
    }

    /**
     * Sets the status of each HostingPullRequestItem annotation from its selected relation's edge
     * name, parsed as a URI, and clears the status of every other such item. All items start in
     * others, and each item reached through a selected relation's pull request is removed, so
     * whatever is left gets null.
     */
    protected final synchronized void refreshStatuses()
    {
        Map annotations = getAnnotations();
        // Values that are not HostingPullRequestItem map to null and are filtered out.
        Set<HostingPullRequestItem> others =
                (Set<HostingPullRequestItem>) annotations.keySet().stream()
                        .map(annotations::get)
                        .map(a -> a instanceof HostingPullRequestItem i ? i : null)
                        .filter(a -> a != null)
                        .collect(Collectors.toSet());
        ((Set<DirectedRelation>) selectedRefs).forEach(
                r ->
                {
                    PullRequestRef pr = findPullRequest(r);

                    if (pr != null)
                    {
                        // Annotations are looked up by the pull request's head commit, so an item
                        // stored under any other commit is not matched here and ends with a null
                        // status.
                        BranchFilter a = (BranchFilter) annotations.get(pr.getHeadCommit());
                        if (a instanceof HostingPullRequestItem branch)
                        {
                            String url = r.getEdge().getName();
                            // A null edge name gives a null status instead of a parse.
                            branch.setStatus(url != null ? ResourceUri.parse(url) : null);
                            others.remove(branch);
                        }
                    }
                });
        others.forEach((Consumer<HostingPullRequestItem>) b -> b.setStatus(null));
    }

    /**
     * Reads the session under the lock but calls attach outside it, so the session's code never
     * runs while this cache is locked.
     */
    private void notifySession()
    {
        AbstractPullRequestProvider currentSession;
        synchronized (this)
        {
            currentSession = session;
        }
        if (currentSession != null)
        {
            currentSession.attach(this);
        }
    }

    /**
     * Depth-first list of a node followed by its HostingBranchNode replies; a reply of any other
     * comment type is skipped together with its own replies.
     */
    private static List flattenNodes(HostingBranchNode node)
    {
        List existing = node.getReplies();
        if (existing.isEmpty())
        {
            return Collections.singletonList(node);
        }

        List all = new ArrayList();
        all.add(node);
        for (AbstractComment e : (List<AbstractComment>) existing)
        {
            if (e instanceof HostingBranchNode h)
            {
                all.addAll(flattenNodes(h));
            }
        }
        return all;
    }
}
