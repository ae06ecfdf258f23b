/*
 * Maintains which anchors (ref kinds, single refs, remotes, stashes, extra commits) are selected
 * as roots of the log graph and turns that selection into the commits to show. Each query rebuilds
 * a NodeRegistry from the model in populateRootMap; computeRoots, buildRoots and pruneRoots derive
 * and tidy the selection, and fillRoots expands it into node sets. updateRoots or setCurrentRoots
 * must run before getCurrentRoots, hasRecyclableCommits, buildNodeSet or saveRoots, since all of
 * them require currentRoots. setCurrentRoots and the additional-root methods notify listeners;
 * updateRoots and buildNodeSet replace currentRoots silently.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tracks the current set of visible roots in the log.
 */
public final class RootSetManager
{
    private static final Logger2 LOG = Log.getLogger("norterex.log.root");

    /**
     * Read on each populateRootMap call, so HEAD's upstream is included only while both this
     * property and the tracked-branches graph setting are true.
     */
    private static final BooleanProperty logRootProp = new GraphIncludeTrackedRemoteProp();

    /**
     * rootsChanged fires on real changes in setCurrentRoots and on removeAdditionalRoot;
     * additionalRootsChanged fires only when addAdditionalRoot adds a new commit.
     */
    private final ChangeNotifier rootsChanged;
    private final ChangeNotifier additionalRootsChanged;

    /**
     * Commit ids kept as extra roots; populateRootMap maps each to a CommitRef anchor under the
     * COMMITS kind.
     */
    private final Set additionalRoots;
    /**
     * Starts as {RefAnchor.ROOT} and is never changed in this class; fillRoots treats its
     * subtitles as always visible.
     */
    private final Set forcedVisibleAnchors;

    private final GraphSettings graphSettings;
    private final boolean includeExtendedRoots;
    private final NodeAcceptor nodeFilter;

    @NotNull
    private final GitFlowBranchSettings taskScheduler;
    private final boolean includeHead;

    /**
     * Null until updateRoots or setCurrentRoots runs; fillRoots also overwrites it during
     * buildNodeSet.
     */
    private LogRoots currentRoots;

    /** Stores the current roots in the repository's log root settings, stash roots separately. */
    public static void saveRoots(
            final RepositoryLog nodeCache,
            final RootSetManager rootSetManager,
            final LogRootSettingsProvider settingsProvider,
            final boolean useExtendedRoots)
    {
        final GraphSource model = nodeCache.getState();
        final LogRoots roots = rootSetManager.getCurrentRoots();

        final Set mainAnchors = new HashSet();
        final Set stashAnchors = new HashSet();

        // Anchors are classified by their inner node but stored raw, so a negated stash root still
        // lands in the stash set with its negation. Example: {!RECYCLABLE_COMMITS, a StashRoot,
        // STASHES, LOCAL_TAGS} yields main {LOCAL_TAGS} and stash {the StashRoot, STASHES}.
        for (final Titled rawAnchor : (Set<Titled>)roots.getAnchors())
        {
            final Titled anchor = rawAnchor instanceof NegatedRefSpec ? ((NegatedRefSpec)rawAnchor).getInner() : rawAnchor;

            if (anchor == RefRootKind.RECYCLABLE_COMMITS || anchor == RefRootKind.COMMITS)
                continue; // to not include lost heads or unknown commits to cache
            if (anchor instanceof CommitRef)
                continue;

            if (anchor instanceof StashRoot)
                stashAnchors.add(rawAnchor);
            else if (anchor instanceof RefRootKind && ((RefRootKind)anchor).isStashLike())
                stashAnchors.add(rawAnchor);
            else
                mainAnchors.add(rawAnchor);
        }

        LogRootSettings logRootSettings = settingsProvider.getLogRootSettings(model.getRepository());
        // With extended roots in use, the stored extended roots are written back unchanged and the
        // stash anchors gathered above are discarded; otherwise the stash anchors replace them.
        logRootSettings.setRoots(
                LogRoots.serialize(LogRoots.of(mainAnchors)),
                useExtendedRoots ? logRootSettings.getExtendedRoots() : LogRoots.serialize(LogRoots.of(stashAnchors)));
    }

    public RootSetManager(final GraphSettings graphSettings, final boolean includeExtendedRoots, @NotNull final NodeAcceptor nodeFilter, @NotNull final GitFlowBranchSettings taskScheduler, final boolean includeHead)
    {
        this.rootsChanged = new ChangeNotifier();
        this.additionalRootsChanged = new ChangeNotifier();
        this.additionalRoots = new HashSet();
        this.forcedVisibleAnchors = new HashSet(Collections.singleton(RefAnchor.ROOT));

        this.graphSettings = graphSettings;
        this.includeExtendedRoots = includeExtendedRoots;
        this.nodeFilter = nodeFilter;
        this.taskScheduler = taskScheduler;
        this.includeHead = includeHead;
    }

    /**
     * @return True when the roots list contains a recyclable commits root,
     *         false otherwise.
     */
    public boolean hasRecyclableCommits()
    {
        // Only the positive kind matches; a NegatedRefSpec of it, as computeRoots adds for
        // extended roots, fails RefRootKind's same-class equality check.
        return this.getCurrentRoots().getAnchors().contains(RefRootKind.RECYCLABLE_COMMITS);
    }

    /**
     * Computes the visible nodes for the current roots of the given model.
     * The current roots must already be initialized, e.g. using {@link #updateRoots}.
     */
    public synchronized RefSets buildNodeSet(@Nullable final GraphSource model)
    {
        // With a null model no registry is built and fillRoots leaves both sets empty, but
        // currentRoots must still be non-null.
        final NodeRegistry rootMap = model != null ? getRootMap(model) : null;

        final Set refAnchors = new HashSet();
        final Set recyclableCommits = new HashSet();
        // fillRoots also replaces currentRoots with the still-visible anchors plus the negations
        // it derives, without notifying listeners.
        fillRoots(model, rootMap, refAnchors, recyclableCommits);

        // The model's head id is passed on as the commits set, separately from the anchor-derived
        // nodes.
        final Set commits = CollectionUtils.newNonNullSet(model != null ? model.getHeadId() : null);

        return new RefSets(refAnchors, commits, recyclableCommits);
    }

    /**
     * Builds a map for the given refs.
     *
     * @return The map, never {@code null}.
     */
    @NotNull
    public synchronized NodeRegistry getRootMap(@NotNull final GraphSource model)
    {
        // A fresh registry is built on every call from the model and additionalRoots as they are
        // now; nothing is cached between calls.
        final NodeRegistry rootMap = new NodeRegistry();
        populateRootMap(model, rootMap);
        return rootMap;
    }

    public synchronized void updateRoots(@Nullable final GraphSource model, @NotNull final LogRootSettings settings, @Nullable Titled forceVisibleAnchor)
    {
        if (model != null)
        {
            // computeRoots runs first because it may add the model's remote commit to
            // additionalRoots, so the registry built next already contains that commit.
            LogRoots roots = computeRoots(model, settings);

            final NodeRegistry rootMap = getRootMap(model);

            if (forceVisibleAnchor != null)
            {
                roots = LogRoots.of(CollectionUtils.union(roots.getAnchors(), Collections.singleton(forceVisibleAnchor)));
            }

            // Unlike setCurrentRoots, this assigns without comparing or firing rootsChanged.
            currentRoots = pruneRoots(roots, rootMap, Collections.singleton(forceVisibleAnchor));
        }
        else
        {
            // The selection is emptied rather than left null, so getCurrentRoots still succeeds
            // afterwards.
            currentRoots = LogRoots.NONE;
        }
    }

    /**
     * @return The current visible roots, never {@code null}.
     */
    @NotNull
    public synchronized LogRoots getCurrentRoots()
    {
        return Assertions.requireNotNull(currentRoots);
    }

    /**
     * Sets the current roots and notifies listeners (if necessary).
     */
    public synchronized void setCurrentRoots(@NotNull final LogRoots roots, @Nullable final GraphSource model, @NotNull final Set forceVisibleAnchors)
    {
        // Pruning happens before the equality check, so roots differing only in negations that
        // pruneRoots removes count as unchanged and fire nothing.
        final LogRoots newRoots = pruneRoots(roots, model != null ? getRootMap(model) : null, forceVisibleAnchors);
        if (Objects.equals(currentRoots, newRoots))
            return;

        currentRoots = newRoots;
        rootsChanged.fireChanged(RootSetManager.this);

        if (LOG.isDebugEnabled())
            LOG.debug("New roots: " + newRoots + ";forceVisibleAnchors=" + forceVisibleAnchors + ";additionalAnchors=" + additionalRoots);
    }

    public synchronized Set getAdditionalRoots()
    {
        // Returns a copy taken under the lock, so callers can iterate it while roots are added or
        // removed.
        return new HashSet(additionalRoots);
    }

    public synchronized void addAdditionalRoot(@NotNull final Sha1Digest commit)
    {
        // Only an actual addition fires, notifying the additional-roots listeners; a commit
        // already present is ignored.
        if (additionalRoots.add(commit))
        {
            additionalRootsChanged.fireChanged(RootSetManager.this);
            LOG.info("Adding additional root " + commit + ". allRoots=" + additionalRoots + ";currentRoots=" + currentRoots);
        }
    }

    public synchronized void removeAdditionalRoot(@NotNull final Sha1Digest commit)
    {
        // Only an actual removal fires, and it notifies the roots listeners.
        if (additionalRoots.remove(commit))
        {
            LOG.info("Removing additional root " + commit + ". allRoots=" + additionalRoots + ";currentRoots=" + currentRoots);
            rootsChanged.fireChanged(RootSetManager.this);
        }
    }

    public void addRootsListener(@NotNull final ChangeListener2 listener)
    {
        rootsChanged.addListener(listener);
    }

    public void removeRootsListener(@NotNull final ChangeListener2 listener)
    {
        rootsChanged.removeListener(listener);
    }

    public void addAdditionalRootsListener(@NotNull final ChangeListener2 listener)
    {
        additionalRootsChanged.addListener(listener);
    }

    public void removeAdditionalRootsListener(@NotNull final ChangeListener2 listener)
    {
        additionalRootsChanged.removeListener(listener);
    }

    /**
     * Computes the roots from the stored settings and the model.
     */
    @NotNull
    private LogRoots computeRoots(@NotNull final GraphSource model, final LogRootSettings settings)
    {
        final NodeRegistry rootMap = getRootMap(model);
        // Parses the stored base-roots setting against this registry's keys; stored anchors absent
        // from the current model are dropped.
        final LogRoots roots = buildRoots(rootMap, settings.getBaseRoots());

        final Set anchors = new HashSet(roots.getAnchors());
        if (includeHead)
            anchors.add(new RefAnchor(CommitRef3.HEAD));

        // The remote commit is recorded without firing additionalRootsChanged, and rootMap above
        // was built before this, so it lacks that commit's anchor.
        final Sha1Digest rootCommit = model.getRemote();
        if (rootCommit != null)
        {
            registerAdditionalRoot(rootCommit);
            anchors.add(CommitRef.of(rootCommit));
        }

        if (includeExtendedRoots)
        {
            // Extended roots are merged in, then recyclable commits are forced off: positive
            // RECYCLABLE_COMMITS and COMMITS are removed and a negated RECYCLABLE_COMMITS is
            // added.
            anchors.addAll(buildRoots(rootMap, settings.getExtendedRoots()).getAnchors());
            anchors.remove(RefRootKind.RECYCLABLE_COMMITS);
            anchors.remove(RefRootKind.COMMITS);
            anchors.add(new NegatedRefSpec(RefRootKind.RECYCLABLE_COMMITS));
        }

        // A selection of only negations has no positive anchor to collect nodes from, so HEAD is
        // added; e.g. {!LOCAL_TAGS} with includeHead false and no remote commit becomes
        // {!LOCAL_TAGS, HEAD}.
        boolean anchored = false;
        for (final Titled anchor : (Set<Titled>)anchors)
        {
            if (!(anchor instanceof NegatedRefSpec))
            {
                anchored = true;
                break;
            }
        }

        if (!anchored)
            anchors.add(new RefAnchor(CommitRef3.HEAD));

        return LogRoots.of(anchors);
    }

    /**
     * Fills the map with refs and commits of the given model.
     */
    private void populateRootMap(@NotNull final GraphSource model, @NotNull final NodeRegistry rootMap)
    {
        // Maps each ref to the commit it points to; every later lookup of a ref's commit uses this
        // map.
        final Map refCommitMap = model.getTargets();

        for (Sha1Digest additionalRoot : (Set<Sha1Digest>)getAdditionalRoots())
        {
            rootMap.register(CommitRef.of(additionalRoot), additionalRoot, RefRootKind.COMMITS, null);
        }

        final BranchUpstreamMap tracking = model.getRefGraph();
        final boolean includeTracked = graphSettings.isIncludeTrackedBranches();

        // HEAD
        final Sha1Digest headCommit = model.getBaseCommit();
        final Sha1Digest workingCommit = model.getHeadId();
        // HEAD is registered only when both the base commit and the head id are known, mapping its
        // anchor to the base commit with no parent kind.
        if (headCommit != null && workingCommit != null)
        {
            final RefAnchor anchor = new RefAnchor(CommitRef3.HEAD);
            rootMap.register(anchor, headCommit, null, CommitRef3.HEAD);

            if (includeTracked && logRootProp.getValueSynchronized())
            {
                // Registered through registerWithHandler, whose entries fillRoots reads back via
                // getHandlers into the recyclable set when HEAD is a selected root.
                final CommitRef3 trackedBranch = tracking.getUpstream(tracking.getRef());
                Sha1Digest trackedCommit = trackedBranch != null ? (Sha1Digest)refCommitMap.get(trackedBranch) : null;

                if (trackedCommit != null)
                    rootMap.registerWithHandler(anchor, trackedCommit, trackedBranch);
            }
        }

        // collectRefs may register refs before the loop below; the already-mapped check then skips
        // them.
        nodeFilter.collectRefs(model, rootMap);

        rootMap.unregister(RefRootKind.LOCAL_BRANCHES);
        // Collect other refs according to type
        final GitFlowConfig gfConfig = model.getExtras();
        final Map remoteAnchors = new HashMap();

        final Set allRefs = new HashSet(refCommitMap.keySet());
        // The stash ref is excluded because stashes are registered one by one from the stash
        // lookup further down.
        allRefs.remove(CommitRef3.STASH);

        for (final CommitRef3 ref : (Set<CommitRef3>)allRefs)
        {
            final NullablePair classification = BranchGroup.classify(ref, taskScheduler, gfConfig, model.getRepository().getGitRepo(), model.getQueryContext().getBranchStatusInfo().getState());
            if (classification == null)
                continue; // ignore refs that could not be classified

            final Sha1Digest refCommit = (Sha1Digest)refCommitMap.get(ref);

            final Titled refAnchor = RefAnchor.of(ref);
            if (rootMap.getIndexedValues(refAnchor).size() > 0)
                continue; // already mapped

            // Branch-like groups set rootType, a parent kind that also receives tracked commits;
            // tags, meta and other refs set anchor directly and get no tracking; HEAD-classified
            // refs get tracking but no parent.
            Titled anchor = null;
            RefRootKind rootType = null;
            boolean allowTracking = false;

            final BranchGroup type = (BranchGroup)classification.first;
            if (type == BranchGroup.HEAD)
            {
                allowTracking = true;
            }
            else if (type == BranchGroup.FLOW_FEATURES)
            {
                rootType = RefRootKind.FEATURES;
                allowTracking = true;
            }
            else if (type == BranchGroup.FLOW_HOTFIXES)
            {
                rootType = RefRootKind.HOTFIXES;
                allowTracking = true;
            }
            else if (type == BranchGroup.FLOW_RELEASES)
            {
                rootType = RefRootKind.RELEASES;
                allowTracking = true;
            }
            else if (type == BranchGroup.FLOW_SUPPORTS)
            {
                rootType = RefRootKind.SUPPORTS;
                allowTracking = true;
            }
            else if (type == BranchGroup.LOCAL_BRANCHES)
            {
                rootType = RefRootKind.LOCAL_BRANCHES;
                allowTracking = true;
            }
            else if (type == BranchGroup.SUBTREES)
            {
                rootType = RefRootKind.SUBTREES;
                allowTracking = true;
            }
            else if (type == BranchGroup.TAGS)
            {
                anchor = RefRootKind.LOCAL_TAGS;
            }
            else if (type == BranchGroup.META)
            {
                anchor = RefRootKind.META_REFS;
            }
            else if (type == BranchGroup.OTHER_REFS)
            {
                anchor = RefRootKind.OTHER_REFS;
            }
            else
            {
                // Every other classification must be remote; a new BranchGroup value would trip this
                // assertion.
                Assertions.assertTrue(type == BranchGroup.REMOTE);
                anchor = remoteAnchorFor(ref, classification, anchor, remoteAnchors);
            }

            // A remote branch that some local branch tracks is parented by its remote's anchor
            // whatever its group, overriding any rootType; otherwise a branch-like group uses its
            // rootType.
            if (ref.hasRemote() && tracking.hasDownstream(ref))
            {
                // dependency from local branch -> ensure initial visibility of remote branch
                anchor = remoteAnchorFor(ref, classification, anchor, remoteAnchors);
            }
            else if (rootType != null)
            {
                anchor = rootType;
            }

            // Registers the ref's own anchor to its commit under the chosen parent, which is null
            // e.g. for HEAD-classified refs without a downstream.
            rootMap.register(refAnchor, refCommit, anchor, ref);

            // The upstream's commit is attached as a handler to both the branch anchor and its
            // group kind, so getHandlers returns it whichever of the two is a selected root.
            if (allowTracking && ref.isBranch() && includeTracked)
            {
                final CommitRef3 trackedBranch = tracking.getUpstream(ref);
                Sha1Digest trackedCommit = trackedBranch != null ? (Sha1Digest)refCommitMap.get(trackedBranch) : null;

                if (trackedCommit != null)
                {
                    rootMap.registerWithHandler(refAnchor, trackedCommit, trackedBranch);
                    if (rootType != null)
                        rootMap.registerWithHandler(rootType, trackedCommit, trackedBranch);
                }
            }
        }

        rootMap.unregister(RefRootKind.STASHES);

        final StashLookup commitLookup = model.getStashLookup();
        for (final Sha1Digest stash : (Set<Sha1Digest>)commitLookup.getNodes())
            rootMap.register(StashRoot.of(Assertions.requireNotNull(commitLookup.findCommit(stash))), stash, RefRootKind.STASHES, null);

        rootMap.unregister(RefRootKind.SUBTREES);

        // ensure the remote is always visible, even if there is no branch for it
        for (final Remote remote : model.getRepository().getGitRepo().getRemotes())
        {
            final RefName refName = new RefName(remote.toText());
            // Remotes already given an anchor by remoteAnchorFor in the ref loop are skipped.
            final RemoteAnchor existing = (RemoteAnchor)remoteAnchors.get(refName);
            if (existing == null)
            {
                final RemoteAnchor newAnchor = new RemoteAnchor(refName);
                remoteAnchors.put(refName, newAnchor);

                rootMap.unregister(newAnchor);
            }
        }

        rootMap.unregister(RefRootKind.RECYCLABLE_COMMITS);
    }

    @NotNull
    private Set collectAnchorNodes(@NotNull final LogRoots roots, @NotNull final GraphSource model, @NotNull final NodeRegistry rootMap)
    {
        // Gathers commits for a selection: reflog heads when recyclable commits are positively
        // selected, plus every commit indexed under each anchor of the roots.
        final Set nodes = new HashSet();

        if (roots.getAnchors().contains(RefRootKind.RECYCLABLE_COMMITS))
        {
            final Set recyclableCommits = model.getReflogHeadCache().getReflogHeads();
            nodes.addAll(recyclableCommits);
        }

        final Set anchors = roots.getAnchors();
        for (final Titled anchor : (Set<Titled>)anchors)
            nodes.addAll(rootMap.getIndexedValues(anchor));

        return nodes;
    }

    private void registerAdditionalRoot(@NotNull final Sha1Digest rootCommit)
    {
        // Adds silently, without firing additionalRootsChanged; only computeRoots calls it.
        additionalRoots.add(rootCommit);
    }

    @NotNull
    private synchronized LogRoots buildRoots(@NotNull NodeRegistry rootMap, @Nullable String name)
    {
        // Every registry key and its negation are valid choices; e.g. with keys {LOCAL_TAGS,
        // RefAnchor(main)} the setting may select LOCAL_TAGS or !RefAnchor(main), and any other
        // parsed anchor is discarded below.
        final Set options = new HashSet(rootMap.getAllKeys());
        for (final Titled key : new HashSet<Titled>(rootMap.getAllKeys()))
            options.add(new NegatedRefSpec(key));

        final LogRoots roots = LogRoots.parse(name, options);

        final Set anchorsPresentInModel = new HashSet();
        for (final Titled anchor : (Set<Titled>)roots.getAnchors())
        {
            if (options.contains(anchor))
                anchorsPresentInModel.add(anchor);
        }

        return anchorsPresentInModel.isEmpty()
           ? LogRoots.NONE
           : LogRoots.of(anchorsPresentInModel);
    }

    /**
     * Determines roots and lost heads for the supplied parameters.
     * {@code refAnchors} and {@code recyclableCommits} are modified.
     */
    private void fillRoots(@Nullable GraphSource model, @Nullable NodeRegistry rootMap, Set refAnchors, Set recyclableCommits)
    {
        // currentRoots is required even when the model is null, so buildNodeSet cannot run before
        // the roots are initialised.
        Assertions.requireNotNull(this.currentRoots);

        if (model == null || rootMap == null)
        {
            return;
        }

        // visible holds subtitles rather than anchors, so current anchors are matched to registry
        // keys and hidden refs by URL-style text; an anchor whose subtitle is missing, such as a
        // vanished ref, is dropped.
        final Set visible = new HashSet();
        for (final Titled anchor : (Set<Titled>)forcedVisibleAnchors)
            visible.add(anchor.getSubtitle());

        final List allNodes = new ArrayList(rootMap.getAllKeys());
        model.getHiddenRefs().forEach((Sha1Digest it) -> allNodes.add(CommitRef.of(it)));

        for (final Titled node : (List<Titled>)allNodes)
        {
            visible.add(node.getSubtitle());
            visible.add(new NegatedRefSpec(node).getSubtitle());
        }

        final Set disable = new HashSet();
        final Set enable = new HashSet();
        // positive is copied from enable while enable is still empty, so it starts empty and only
        // gains anchors in the loop below.
        final Set positive = new HashSet(enable);

        for (final Titled anchor : (Set<Titled>)currentRoots.getAnchors())
        {
            if (!visible.contains(anchor.getSubtitle()))
                continue;

            enable.add(anchor);
            // A negated anchor disables its inner node and that node's parents; e.g.
            // {LOCAL_BRANCHES, !RefAnchor(main)} with main's parents {LOCAL_BRANCHES} leaves
            // positive empty after the removal below.
            if (anchor instanceof NegatedRefSpec)
            {
                final NegatedRefSpec negatedAnchor = (NegatedRefSpec)anchor;
                final Titled negatedNode = negatedAnchor.getInner();

                Assertions.assertTrue(!(negatedNode instanceof NegatedRefSpec));

                disable.add(negatedNode);
                disable.addAll(rootMap.getParents(negatedNode));
            }
            else
            {
                positive.add(anchor);
            }
        }

        // negate keys none of whose parents is positively selected
        for (final Titled candidate : (Set<Titled>)rootMap.getAllKeys())
        {
            if (enable.contains(candidate))
                continue;

            // Keys without parents are never negated here. Example: with positive
            // {LOCAL_BRANCHES}, a key whose parents are {LOCAL_BRANCHES} is left alone while one
            // whose parents are {LOCAL_TAGS} gets a negation added.
            final Set candidateParents = rootMap.getParents(candidate);
            if (candidateParents.isEmpty())
                continue;

            boolean enabled = true;

            for (final Titled parent : (Set<Titled>)candidateParents)
            {
                if (positive.contains(parent))
                {
                    enabled = false;
                    break;
                }
            }

            if (enabled)
                enable.add(new NegatedRefSpec(candidate));
        }

        // The rewritten selection, derived negations included, replaces currentRoots, so later
        // getCurrentRoots and saveRoots calls see it.
        this.currentRoots = LogRoots.of(enable);

        positive.removeAll(disable);

        final LogRoots pruned = pruneRoots(LogRoots.of(positive), rootMap, Collections.emptySet());

        refAnchors.addAll(collectAnchorNodes(pruned, model, rootMap));
        // Handler entries of every remaining positive anchor become the recyclable commits output.
        for (final Titled anchor : (Set<Titled>)pruned.getAnchors())
            recyclableCommits.addAll(rootMap.getHandlers(anchor));
    }

    /**
     * @param roots Roots to check.  Not modified.
     * @param rootMap Current model.  If {@code null} is given, returns {@code roots} unchanged.
     * @param forceVisibleAnchors Anchors that stay visible.
     *
     * @return Roots without the negated roots that would hide any of {@code forceVisibleAnchors}.
     */
    private static LogRoots pruneRoots(@NotNull final LogRoots roots, @Nullable final NodeRegistry rootMap, @NotNull final Set forceVisibleAnchors)
    {
        if (rootMap == null)
            return roots;

        final Set originalAnchors = roots.getAnchors();
        final Set anchor = new HashSet(originalAnchors);

        for (final Titled originalAnchor : (Set<Titled>)originalAnchors)
        {
            if (!(originalAnchor instanceof NegatedRefSpec))
                continue;

            final Titled negatedNode = ((NegatedRefSpec)originalAnchor).getInner();
            // A negation of something also selected positively, or one equal to its own inner
            // node, is dropped; e.g. {LOCAL_TAGS, !LOCAL_TAGS} becomes {LOCAL_TAGS}.
            if (negatedNode.equals(originalAnchor) || originalAnchors.contains(negatedNode))
            {
                anchor.remove(originalAnchor);
                continue;
            }

            final Set parents = rootMap.getParents(negatedNode);
            // If a forced-visible anchor is among the negated node's parents, the negation is
            // dropped along with each other non-negated parent; e.g. parents {LOCAL_BRANCHES, X}
            // and forced {X} remove both !node and LOCAL_BRANCHES.
            if (CollectionUtils.containsAny(parents, forceVisibleAnchors))
            {
                anchor.remove(originalAnchor);

                for (final Titled parent : (Set<Titled>)parents)
                    if (!(parent instanceof NegatedRefSpec) && !forceVisibleAnchors.contains(parent))
                        anchor.remove(parent);
            }
        }

        return LogRoots.of(anchor);
    }

    @Nullable
    private static Titled remoteAnchorFor(final CommitRef3 ref, final NullablePair classification, @Nullable Titled anchor, final Map remoteAnchors)
    {
        // classification.second holds the remote name; anchors are memoised in remoteAnchors so
        // refs of one remote share a single RemoteAnchor per registry build. With no name, the
        // incoming anchor is returned unchanged after a warning.
        final RefName remoteName = (RefName)classification.second;
        RemoteAnchor remoteAnchor = null;
        if (remoteName == null)
        {
            LOG.warn("Remote ref '" + ref + "' has no remote set, ignored.");
        }
        else if ((remoteAnchor = (RemoteAnchor)remoteAnchors.get(remoteName)) == null)
        {
            anchor = remoteAnchor = new RemoteAnchor(remoteName);
            remoteAnchors.put(remoteName, remoteAnchor);
        }
        else
        {
            anchor = remoteAnchor;
        }
        return anchor;
    }
}
