/*
 * Builds an immutable snapshot of the repository's refs and keeps favorite branch names in the
 * repository configuration. load runs inside the commit net's execute callback, which fills sets,
 * a map and holders declared beforehand. Each ref name has its commit loaded and is sorted as a
 * tag, a remote-tracking ref or a local branch, and each becomes an item keyed by its ref. After
 * the callback, load adds stash entries, falls back to a plain HEAD item when no local branch is
 * current, and keeps the favorite refs that have items.
 */
package norterex;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RefSnapshot {
    private static final Logger2 LOG = Log.getLogger("norterex.std.model.refs");

    @NotNull
    private final CommitRef3 head;
    @NotNull
    private final Set currentItems;
    @NotNull
    private final Set localItems;
    @NotNull
    private final Set tagItems;
    @NotNull
    private final Set ignoredRefs;
    @NotNull
    private final Set branchItems;
    @NotNull
    private final Set favoriteRefs;
    @NotNull
    private final Set/*ReferenceItem*/ remoteItems;
    @Nullable
    private final PullRequestReviewBase localHead;
    @Nullable
    private final RefDescriptorItem stash;
    @NotNull
    private final List refList;
    @NotNull
    private final Map/*CommitRef3, ReferenceItem*/ itemMap;
    @Nullable
    private final RefName latestCommit;
    @NotNull
    private final Set hiddenRefs;
    @NotNull
    private final Set pinnedRefs;

    
    public static RefSnapshot load(@NotNull RepositoryInfo workspace, @NotNull LoadContext context,
                                   @NotNull GitRepository repository) throws GitException {
        ObjectHolder headItem = new ObjectHolder();
        HashSet currentItems = new HashSet();
        HashSet reflogItems = new HashSet();
        final HashSet tagItems = new HashSet();
        final Set subtreeBranches = new HashSet();
        // Pruned remotes are dropped; the rest become refList, and pickRemote chooses the one
        // whose RefName, or null, drives the unmerged check.
        final List list = (List) workspace.getGitRepo().getRemotes().stream()
                .filter(r -> !r.isPruned())
                .collect(Collectors.toList());
        final Remote primary = RemoteResolver.pickRemote(list);
        final RefName latest = primary != null ? primary.asRefName() : null;
        // Starts as CommitRef3.HEAD and is replaced only by the current local branch, so head is
        // never null.
        final ObjectHolder headRef = new ObjectHolder<>(CommitRef3.HEAD);
        final ObjectHolder localHeadHolder = new ObjectHolder(null);
        final BooleanFlag seenRemote = new BooleanFlag();
        final HashSet branchRefs = new HashSet();
        final HashSet remoteRefs = new HashSet();
        final HashSet tagRefs = new HashSet();
        final HashSet remoteHeads = new HashSet();
        final Map map = new HashMap();
        context.nodeSet.execute(view -> {
		TopoCommitCache topo = context.repoState;
		CommitInfoLoader infoLoader = new CommitInfoLoader(topo, repository);
		Repository4 refStore = workspace.getRefDatabase().getRefStore();
		RepoContext4 repo = view.getRefStore();
		LinkedWorktrees worktrees = repo.getWorktree();
		Set refs = refStore.getRefNames();
		// This first pass sets seenRemote before any branch is examined, so staleRemote does not
		// depend on the order in which refs are iterated.
		for (CommitRef3 r : ((Set<CommitRef3>) refs)) {
		    if (!r.isBranch() && r.hasRemote()) {
			seenRemote.setValue(true);
		    }
		}
		for (CommitRef3 ref : ((Set<CommitRef3>) refs)) {
		    Sha1Digest commitId = refStore.findId(ref);
		    Commit2 commit = infoLoader.loadCommit(commitId);
		    // Refs whose commit cannot be loaded are logged and skipped, so they get no item and
		    // appear in no set.
		    if (commit==null) {
			LOG.warn("Unknown commit '" + commitId + "' for ref '" + ref + "'");
			continue;
		    }
		    // The non-branch checks are independent: a ref that is both a tag and remote lands in
		    // both sets, and the later map.put wins.
		    if (!ref.isBranch()) {
			if (ref.isTag()) {
			    tagRefs.add(ref);
			    BranchItem branchItem = new BranchItem(commit, ref);
			    map.put(ref, branchItem);
			    tagItems.add(branchItem);
			}
			if (ref.hasRemote()) {
			    seenRemote.setValue(true);
			    // Remote head refs only mark seenRemote; they get no item and no map entry.
			    if (!ref.isRemoteHead()) {
				remoteRefs.add(ref);
				ReflogItem reflogItem = new ReflogItem(commit, ref);
				reflogItems.add(reflogItem);
				map.put(ref, reflogItem);
			    }
			}
			// A non-branch HEAD records its commit for the fallback item built after the callback.
			if (ref.isHead()) {
			    localHeadHolder.swapValue(commit);
			}    
			continue;
		    }
		    branchRefs.add(ref);
		    boolean isHead = ref.equals(refStore.getBranch(false));
		    BranchTrackingStatus cacheKey = view.findBranch(ref);
		    RefLink link = repo.getGraph().findBranch(ref);
		    CommitRef3 remoteRef = link!=null ? link.getNewRef() : null;
		    CommitRef3 remoteHead = cacheKey!=null ? cacheKey.getBase() : null;
		    // A tracking base implies a branch link: remoteHead may be non-null only when
		    // remoteRef is non-null.
		    Assertions.assertTrue((remoteHead==null)||(remoteRef!=null));
		    boolean hasRemoteRef = remoteRef!=null;
		    // A branch counts as stale-remote when it names a remote ref but has no tracking base,
		    // and only once any remote-qualified non-branch ref exists.
		    boolean staleRemote = remoteRef!=null && remoteHead==null && seenRemote.getValue();
		    boolean stale = isStaleRef(ref, remoteRef, refs);
		    boolean unmerged = isUnmergedRef(ref, remoteRef, latest, repo);
		    ItemFlags flags = new ItemFlags(hasRemoteRef, stale, staleRemote, unmerged);
		    WorktreeLocation worktree = LinkedWorktrees.workDirForHead(ref, worktrees);
		    PullRequestReview item = new PullRequestReview(commit, ref, worktree, isHead, cacheKey, flags);
		    BranchState2 state = view.getLineage(commit.getId());
		    // The current branch and branches whose lineage is EMPTY go into currentItems; other
		    // branches are only counted as subtree branches, yet every branch still stays in
		    // branchRefs and gets a map entry.
		    if (isHead) {
			headRef.swapValue(ref);
			headItem.swapValue(item);
			currentItems.add(item);
		    } else if (state==BranchState2.EMPTY) {
			currentItems.add(item);
		    } else {
			subtreeBranches.add(ref);
		    }
		    if (remoteHead!=null) {
			remoteHeads.add(remoteHead);
		    }
		    map.put(ref, item);
		}
		return null;
	});
	if (subtreeBranches.size() > 0) {
	    LOG.warn("Ignoring " + subtreeBranches.size() + " local subtree branches");
	}
        {
            StashIndex stashes = context.graphCache.getStashes();
            Set stashItems = new HashSet();
            RefDescriptorItem stashItem = null;

            // Every stash entry becomes an item; the one named stash@{0} is also kept as the
            // snapshot's stash, which stays null when no entry has that name.
            for (Sha1Digest stashId : stashes.getNodes()) {
                StashReflogEntry entry = Assertions.requireNotNull(stashes.findCommit(stashId));
                RefDescriptorItem item = new RefDescriptorItem(entry);
                stashItems.add(item);
                if ("stash@{0}".equals(entry.getName())) {
                    stashItem = item;
                }
            }
            PullRequestReviewBase localHeadItem = (PullRequestReviewBase) headItem.getValue();
            Commit2 headCommit = (Commit2) localHeadHolder.getValue();
            // With no current local branch but a known HEAD commit, a plain review item stands for
            // HEAD and is mapped under CommitRef3.HEAD.
            if (localHeadItem==null && headCommit!=null) {
                localHeadItem = new DefaultPullRequestReview(headCommit);
                map.put(CommitRef3.HEAD, localHeadItem);
            }
            // Favorites are drawn from the map's keys, so only refs that got an item, including a
            // fallback HEAD, can qualify.
            Set favorites = filterFavorites(map.keySet(), workspace.getCredentials());
            // Arguments bind by position: branchRefs becomes currentItems, remoteRefs localItems,
            // tagRefs tagItems, currentItems ignoredRefs, tagItems favoriteRefs, stashItems
            // branchItems, reflogItems remoteItems, remoteHeads hiddenRefs and favorites
            // pinnedRefs, and the getters return exactly these.
            return new RefSnapshot((CommitRef3) headRef.getNonNullValue(), branchRefs, remoteRefs, tagRefs,
                                   currentItems, tagItems, stashItems, reflogItems, localHeadItem, stashItem,
                                   list, map, latest, remoteHeads, favorites);
        }
    }

    /**
     * Returns the ref's item only when it is a PullRequestReviewBase; a ref with no item, or with
     * another kind of item, yields null.
     */
    @Nullable
    public static PullRequestReviewBase findLocalBranch(@NotNull CommitRef3 ref, @NotNull RefSnapshot snapshot) {
        return snapshot.getItem(ref) instanceof PullRequestReviewBase review ? review : null;
    }


    /**
     * The function gets a mutable copy of the stored names and returns the new set. An empty
     * result removes the key, and removes the whole section if it then has no options. Otherwise
     * the names are joined with colons, e.g. {main, dev} as main:dev in set order. The
     * configuration is reloaded afterwards.
     */
    public static void updateFavoriteBranches(@NotNull GitRepository repository, @NotNull Function function)
            throws SourceException {
        WritableConfig config = repository.getConfig();
        Set set = (Set) function.apply(new HashSet<>(readFavoriteBranches(config)));

        if (set.isEmpty()) {
            config.unsetValue("norterex", "std", "favoriteBranches");
            if (!config.hasOption("norterex", "std")) {
                config.unset("norterex", "std");
            }
        } else {
            config.setValue("norterex", "std", "favoriteBranches", StringUtils.joinWith(set, ":"));
        }

        config.load();
    }

    /**
     * All sets, the list and the map are wrapped in unmodifiable views except hiddenRefs and
     * pinnedRefs, which are stored as given.
     */
    private RefSnapshot(@NotNull CommitRef3 head, @NotNull Set currentItems, @NotNull Set localItems,
                        @NotNull Set tagItems, @NotNull Set ignoredRefs, @NotNull Set favoriteRefs,
                        @NotNull Set branchItems, @NotNull Set remoteItems,
                        @Nullable PullRequestReviewBase localHead,
                        @Nullable RefDescriptorItem stash, @NotNull List refList,
                        @NotNull Map itemMap, @Nullable RefName latestCommit, @NotNull Set hiddenRefs,
                        @NotNull Set pinnedRefs) {
            this.head = head;
            this.localHead = localHead;
            this.currentItems = Collections.unmodifiableSet(currentItems);
            this.localItems = Collections.unmodifiableSet(localItems);
            this.tagItems = Collections.unmodifiableSet(tagItems);
            this.ignoredRefs = Collections.unmodifiableSet(ignoredRefs);
            this.favoriteRefs = Collections.unmodifiableSet(favoriteRefs);
            this.remoteItems = Collections.unmodifiableSet(remoteItems);
            this.branchItems = Collections.unmodifiableSet(branchItems);
            this.stash = stash;
            this.refList = Collections.unmodifiableList(refList);
            this.itemMap = Collections.unmodifiableMap(itemMap);
            this.latestCommit = latestCommit;
        this.hiddenRefs = hiddenRefs;
        this.pinnedRefs = pinnedRefs;
    }

    
    @NotNull
    public CommitRef3 getHead() {
        return head;
    }

    
    @NotNull
    public Set getCurrentItems() {
        return currentItems;
    }

    
    @NotNull
    public Set getLocalItems() {
        return localItems;
    }

    
    @NotNull
    public Set getTagItems() {
        return tagItems;
    }

    
    @NotNull
    public Set getIgnoredRefs() {
        return ignoredRefs;
    }

    
    @NotNull
    public Set<ReflogItem> getRemoteItems() {
        return remoteItems;
    }

    
    @NotNull
    public Set getBranchItems() {
        return branchItems;
    }

    
    @NotNull
    public Set getFavoriteRefs() {
        return favoriteRefs;
    }

    
    @Nullable
    public PullRequestReviewBase getLocalHead() {
        return localHead;
    }

    
    @Nullable
    public RefDescriptorItem getStash() {
        return stash;
    }

    
    @NotNull
    public List<Remote> getRefList() {
        return refList;
    }

    
    /**
     * Looks up the item that load built for the ref; refs skipped during load have no entry in the
     * map.
     */
    @NotNull
    public ReferenceItem getItem(@NotNull CommitRef3 ref) {
            ReferenceItem item = (ReferenceItem) itemMap.get(ref);
            return item;
    }

    
    @NotNull
    Map getItemMap() {
        return itemMap;
    }

    
    @Nullable
    RefName getLatestCommit() {
        return latestCommit;
    }

    
    @NotNull
    Set getHiddenRefs() {
        return hiddenRefs;
    }

    
    @NotNull
    Set<CommitRef3> getPinnedRefs() {
        return pinnedRefs;
    }

    /**
     * False when no ref produced an item and no HEAD fallback was added.
     */
    public boolean hasItems() {
        return !itemMap.isEmpty();
    }

    // Favorite branch names are stored colon-separated in the repository configuration.
    @NotNull
    private static Set readFavoriteBranches(@NotNull Config config) {
        String value = config.getValue("norterex", "std", "favoriteBranches");
        if (value==null) {
            Set set = Set.of();
            return set;
        }
        // Blank segments are dropped, so main::dev: yields {main, dev}; a missing key gives an
        // empty immutable set.
        Set set = Arrays.stream(value.split(":")).filter(name -> !name.isBlank()). collect(Collectors.toSet());
        return set;
    }

    /**
     * No remote ref means not stale, and neither does a remote ref with the same name apart from
     * its remote. A remote-qualified ref with another name is stale unless its branch form is
     * among refs. Any other ref is stale.
     */
    private static boolean isStaleRef(@NotNull CommitRef3 ref, @Nullable CommitRef3 remoteRef, @NotNull Set refs) {
        if (remoteRef==null) {
            return false;
        }
        if (remoteRef.getNameWithoutRemote().equals(ref.getNameWithoutRemote())) {
            return false;
        }
        if (remoteRef.hasRemote()) {
            return !refs.contains(CommitRef3.toBranchFromRef(remoteRef));
        }
        return true;
    }

    /**
     * Checked only for a branch without a remote ref while a primary remote exists: true when the
     * repository holds the tracking ref for that remote and branch.
     */
    private static boolean isUnmergedRef(@NotNull CommitRef3 ref, @Nullable CommitRef3 remoteRef,
                                         @Nullable RefName remoteName, @NotNull RepoContext4 repo) {
        if (remoteRef==null && remoteName!=null) {
            CommitRef3 trackingRef = CommitRef3.remoteTrackingRef(remoteName, ref);
            return repo.getRefs().contains(trackingRef);
        }
        return false;
    }

    
    /**
     * A null config or no stored names gives an empty immutable set; otherwise refs whose short
     * name is a stored name are kept.
     */
    @NotNull
    private static Set filterFavorites(@NotNull Set refs, @Nullable Config config) {
        if (config==null) {
            Set empty = Set.of();
            return empty;
        }
        Set favoriteNames = readFavoriteBranches(config);
        if (favoriteNames.isEmpty()) {
            Set empty = Set.of();
            return empty;
        }
        Set result = new HashSet();

        for (CommitRef3 ref : ((Set<CommitRef3>) refs)) {
            if (favoriteNames.contains(ref.getShortName())) {
                result.add(ref);
            }
        }
        return result;
    }

}
