/*
 * Builds the Branches view tree from a BranchContent snapshot. buildNodes files the commits,
 * branches, tags and stashes it is given under category nodes in a RefMultimap, fillTree hangs
 * those categories under the container, and sortChildren splits each category's entries into
 * slash-derived or tag-pattern sections. Category nodes, flow folders and remote entries are
 * created lazily and kept in fields or nodeCache across builds, so later builds reuse the same
 * objects and identity checks against them keep working. configure sets the sectioning flags that
 * groupByPrefix, sortChildren and getSectionName read; until it runs they are all false.
 */
package norterex;

import com.miratra.norterex.ActionIds;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BranchTreeBuilder {
    private static final Logger2 log = Log.getLogger("norterex.branches");
    /**
     * Display order of each category, set once in the static initializer from
     * branch.categoryOrder: the key's position in the configured list, or 100 plus an offset for
     * keys missing from it.
     */
    private static final int commitsOrder;
    public static final int pluginsOrder;
    private static final int flowFeaturesOrder;
    private static final int flowHotfixesOrder;
    private static final int flowReleasesOrder;
    private static final int flowSupportsOrder;
    private static final int localBranchesOrder;
    private static final int subtreesOrder;
    static final int remotesOrder;
    private static final int tagsOrder;
    private static final int stashesOrder;
    private static final int metaRefsOrder;
    private static final int otherRefsOrder;
    private static final int lostHeadsOrder;
    /**
     * Remote entries keyed by the RefName built from the remote URL, kept for the builder's
     * lifetime so each build reuses the same RemoteBranchEntry and only updates its remote.
     */
    private final Map nodeCache;
    private final boolean showStashes;
    private final boolean showRecyclable;
    /**
     * Receives each built ref map, and resolves selected non-branch items back to tree nodes in
     * findMatchingNodes.
     */
    private final BranchHistoryProvider nodeProvider;
    @NotNull
    final GitFlowBranchSettings taskRunner;
    /**
     * Sectioning switches read from preferences in configure.
     */
    boolean sectionize;
    boolean compact;
    boolean sectionBeforeRefs;
    boolean lastSlash;
    /**
     * Category nodes created on first use and kept across builds; fillTree, groupTags,
     * groupByPrefix and isLocalBranches compare against them by identity.
     */
    private NodeRef commitsCategory;
    private NamedGroup featuresFolder;
    private NamedGroup hotfixesFolder;
    private NamedGroup releasesFolder;
    private NamedGroup supportsFolder;
    private NodeRef localBranchesCategory;
    private NodeRef subtreesCategory;
    private NodeRef stashesCategory;
    private NodeRef tagsCategory;
    private NodeRef metaRefsCategory;
    private NodeRef otherRefsCategory;
    private NodeRef recyclableCategory;
    /**
     * Set by each buildNodes call to whether the content carries a flow configuration; read when
     * the menu from createConfigWriter is filled.
     */
    private boolean hasFlow;

    /**
     * The stash and recyclable switches are fixed for the builder's lifetime; the tree layout
     * switches come later from configure.
     */
    public BranchTreeBuilder(boolean showStashes, boolean showRecyclable, @NotNull BranchHistoryProvider nodeProvider, @NotNull GitFlowBranchSettings taskRunner) {
        this.nodeCache = new HashMap();
        this.showStashes = showStashes;
        this.showRecyclable = showRecyclable;
        this.nodeProvider = nodeProvider;
        this.taskRunner = taskRunner;
    }

    /**
     * Rebuilds the container's children: root entries kept under the null key first, then the
     * category refs, after which each category gets its sectioned and sorted entries. Each
     * NamedRef node placed in the tree is added to expandedSections, and the last pass fills every
     * node in that set with the items of its ItemSelectionHolder, so the set must be mutable and
     * is extended, not cleared.
     */
    public void fillTree(@NotNull BranchContent content, @NotNull BranchTreeNode container, @NotNull SortOrder sortOrder, @NotNull Set expandedSections) {
        RefMultimap refMap = this.buildNodes(content, sortOrder);
        List refs = new ArrayList();
        List rootCommits = new ArrayList();
        Iterator refIterator = refMap.getRefs().iterator();

        while (refIterator.hasNext()) {
            NodeRef ref = (NodeRef) refIterator.next();
            // The null key holds the HEAD branches classified in buildNodes; they stay at top
            // level instead of forming a category.
            if (ref == null) {
                rootCommits.addAll(refMap.getCommits((NodeRef) null, sortOrder));
            } else {
                refs.add(ref);
            }
        }

        // the "origin" remote goes before other remotes, then by type and name
        Comparator<NodeRef> refComparator = (first, second) -> {
            if (first instanceof RemoteBranchEntry && second instanceof RemoteBranchEntry) {
                int result = Comparators.compareBooleans("origin".equals(first.getName()), "origin".equals(second.getName()));
                if (result != 0) {
                    return result;
                }
            }

            // Refs that are not decided by the origin rule order by getType, then by
            // naturalCompare of their names.
            int result = Comparators.compareInts(first.getType(), second.getType());
            return result != 0 ? result : Comparators.naturalCompare(first.getName(), second.getName());
        };
        // Root commits keep their getCommits order; only the category refs are sorted.
        container.setChildren(CollectionUtils.concat(new List[]{rootCommits, CollectionUtils.sortedCopy((Collection<NodeRef>) refs, refComparator)}));
        expandedSections.addAll(BranchTreeNode.findChildrenOfType(container, NamedRef.class));
        TagGroupingConfig tagGrouping = content.getListener();
        Iterator nodeIterator = BranchTreeNode.findChildrenOfType(container, NodeRef.class).iterator();

        while (nodeIterator.hasNext()) {
            BranchTreeNode node = (BranchTreeNode) nodeIterator.next();
            NodeRef ref = (NodeRef) node.getItem();
            List commits = refMap.getCommits(ref, sortOrder);
            List children = ref instanceof LabelledItem ? ((LabelledItem) ref).getChildren() : Collections.emptyList();
            List allChildren = CollectionUtils.concat(new List[]{commits, children});
            // Each node may appear once per category; a repeat, whether from the commits or the
            // ref's own children, stops the build with a LocalizedException reporting whether the
            // node is in the commits and in the children.
            Set seen = new HashSet(allChildren.size());
            Iterator childIterator = allChildren.iterator();

            while (childIterator.hasNext()) {
                ColumnRendererFactory child = (ColumnRendererFactory) childIterator.next();
                if (seen.contains(child)) {
                    boolean inCommits = commits.contains(child);
                    boolean inChildren = children.contains(child);
                    if (child == null) {
                        throw new LocalizedException("Contains duplicate null node " + inCommits + ' ' + inChildren + ' ' + ref.getClass().getName());
                    }

                    throw new LocalizedException("Contains duplicate node " + inCommits + ' ' + inChildren + ' ' + child.getClass().getName() + ' ' + this.getClass().getName() + " " + ref.getClass().getName());
                }

                seen.add(child);
            }

            // Sectioning works on the combined list of commits and the ref's own children.
            this.sortChildren(node, allChildren, sortOrder, expandedSections, tagGrouping);
            ref.setType(allChildren.size());
        }

        nodeIterator = BranchTreeNode.findChildrenOfType(container, NodeRef.class).iterator();

        while (nodeIterator.hasNext()) {
            BranchTreeNode node = (BranchTreeNode) nodeIterator.next();
            // Only the tags category gets a LoadAllTagsHandler as first child, built from the
            // content's completion callback; without a callback, updateFirstChild gets null for
            // that handler class.
            if ((NodeRef) node.getItem() == this.tagsCategory) {
                Runnable onDone = content.getOnDone();
                if (onDone != null) {
                    node.updateFirstChild(new LoadAllTagsHandler(onDone), LoadAllTagsHandler.class);
                } else {
                    node.updateFirstChild((ColumnRendererFactory) null, LoadAllTagsHandler.class);
                }
            }
        }

        // Runs after every category is sectioned, so section nodes added to expandedSections by
        // sortChildren are filled too; a node whose item is not an ItemSelectionHolder gets an
        // empty child list.
        nodeIterator = expandedSections.iterator();

        while (nodeIterator.hasNext()) {
            BranchTreeNode node = (BranchTreeNode) nodeIterator.next();
            node.setChildren(node.getItem() instanceof ItemSelectionHolder ? ((ItemSelectionHolder) node.getItem()).getItems() : Collections.emptyList());
        }
    }

    /**
     * Identity check against the cached category, so it is false for every ref until a local
     * branch has been seen.
     */
    public boolean isLocalBranches(@NotNull NodeRef ref) {
        return ref == this.localBranchesCategory;
    }

    /**
     * Handles only a single selection, otherwise returns an empty set. A branch goes through
     * findTrackingNodes; any other item is resolved by the node provider, which receives copies of
     * both sets so it cannot change the caller's.
     */
    @NotNull
    public Set findMatchingNodes(@NotNull RepoPaths repoPaths, @NotNull List selection, @NotNull Set allSections, Set expandedSections) {
        if (selection.size() != 1) {
            return Collections.emptySet();
        } else {
            ColumnRendererFactory item = ((BranchTreeNode) selection.getFirst()).getItem();
            if (item instanceof BranchNode) {
                return findTrackingNodes((BranchNode) item, allSections, expandedSections);
            } else {
                BranchTreeNode node = this.nodeProvider.lookup(repoPaths, item, new HashSet(allSections), new HashSet(expandedSections));
                return node != null ? Collections.singleton(node) : Collections.emptySet();
            }
        }
    }

    /**
     * Null until a build has seen a local branch.
     */
    public NodeRef getLocalBranchesCategory() {
        return this.localBranchesCategory;
    }

    @Nullable
    public Comparator getComparator() {
        return null;
    }

    /**
     * Reads the four sectioning switches with their defaults (sectionize on, compact off, sections
     * before refs on, last slash on) and registers five actions; the four sectioning actions share
     * one sectionActions list and get the refresher.
     */
    public void configure(@NotNull Preferences preferences, @NotNull BiConsumer actions, @NotNull Runnable refresher) {
        this.sectionize = preferences.getBoolean("branches.git.sectionize", true);
        this.compact = preferences.getBoolean("branches.git.sectionize.compact", false);
        this.sectionBeforeRefs = preferences.getBoolean("branches.git.sectionize.sectionBeforeRefs", true);
        this.lastSlash = preferences.getBoolean("branches.git.sectionize.lastSlash", true);
        ArrayList sectionActions = new ArrayList();
        actions.accept(ActionIds.branchesGitFlowRemoteOnly, new RemoteOnlyToggleAction(this));
        actions.accept(ActionIds.branchesSectionize, new SectionizeAction(this, preferences, sectionActions, refresher));
        actions.accept(ActionIds.branchesSectionizeCompact, new CompactAction(this, sectionActions, preferences, refresher));
        actions.accept(ActionIds.branchesSectionsBeforeRefs, new SectionBeforeRefsAction(this, sectionActions, preferences, refresher));
        actions.accept(ActionIds.branchesSectionizeAfterLastSlash, new LastSlashAction(this, sectionActions, preferences, refresher));
    }

    /**
     * The returned filler reads hasFlow each time it runs, so the remote-only entry appears only
     * if the latest build saw a flow configuration.
     */
    public MenuFiller createConfigWriter(@NotNull ActionRegistry registry) {
        return (menu) -> {
            menu.markSeparatorNeeded();
            if (this.hasFlow) {
                menu.add(registry.getAction(ActionIds.branchesGitFlowRemoteOnly));
            }

            menu.add(registry.getAction(ActionIds.branchesSectionize));
            menu.add(registry.getAction(ActionIds.branchesSectionizeCompact));
            menu.add(registry.getAction(ActionIds.branchesSectionsBeforeRefs));
            menu.add(registry.getAction(ActionIds.branchesSectionizeAfterLastSlash));
            menu.markSeparatorNeeded();
            menu.add(registry.getAction(ActionIds.branchesSelectObsolete));
        };
    }

    /**
     * Registers the refresher as a listener of taskRunner.
     */
    public void scheduleRefresh(@NotNull Runnable refresher) {
        this.taskRunner.addListener(refresher);
    }

    /**
     * Works on a copy of the children: groupTags pulls pattern-matched tags into named groups,
     * groupByPrefix files the rest by the text before a slash, and the key "" collects entries
     * left outside any section. Unsectioned entries come first, then one entry per section, and
     * the list is sorted only when at least one section exists.
     */
    private void sortChildren(BranchTreeNode node, List children, SortOrder sortOrder, Set expandedSections, @NotNull TagGroupingConfig tagGrouping) {
        NodeRef category = (NodeRef) node.getItem();
        List remaining = new ArrayList(children);
        Map sectionsMap = new HashMap();
        this.groupTags(category, remaining, tagGrouping, sectionsMap);
        this.groupByPrefix(category, remaining, sectionsMap);
        List newChildren = new ArrayList();
        List unsectioned = (List) sectionsMap.get("");
        if (unsectioned != null) {
            newChildren.addAll(unsectioned);
        }

        // Section nodes already under this node are indexed by path so the loop below can reuse
        // them.
        List sectionNodes = BranchTreeNode.findChildrenOfType(node, LiteralBranchEntry.class);
        Map existingSections = new HashMap(sectionNodes.size());
        Iterator sectionIterator = sectionNodes.iterator();

        while (sectionIterator.hasNext()) {
            BranchTreeNode sectionNode = (BranchTreeNode) sectionIterator.next();
            LiteralBranchEntry section = (LiteralBranchEntry) sectionNode.getItem();
            existingSections.put(section.getPath(), section);
        }

        boolean hasSections = false;
        Iterator keyIterator = sectionsMap.keySet().iterator();

        while (keyIterator.hasNext()) {
            String sectionName = (String) keyIterator.next();
            if (!sectionName.isEmpty()) {
                // reuse the existing section entry so the tree keeps its state
                LiteralBranchEntry section = (LiteralBranchEntry) existingSections.get(sectionName);
                newChildren.add(section != null ? section : new LiteralBranchEntry(sectionName));
                hasSections = true;
            }
        }

        // Without sections the list keeps the order it arrived in.
        if (hasSections) {
            // With sectionBeforeRefs the sections-first check runs before the sort-order
            // comparator; when the sort order yields no comparator, that check is the only one
            // applied.
            Comparator comparator = this.createComparator(sortOrder, sectionsMap);
            if (this.sectionBeforeRefs) {
                Comparator<ColumnRendererFactory> sectionsFirst = (left, right) -> Comparators.compareBooleans(left instanceof LiteralBranchEntry, right instanceof LiteralBranchEntry);
                comparator = comparator != null ? ChainedComparator.of(sectionsFirst, comparator) : sectionsFirst;
            }

            if (comparator != null) {
                newChildren.sort(comparator);
            }
        }

        // Sections are set as children first, because the loop below finds them among the node's
        // children before filling them.
        node.setChildren(newChildren);
        expandedSections.addAll(BranchTreeNode.findChildrenOfType(node, NamedRef.class));
        sectionIterator = BranchTreeNode.findChildrenOfType(node, LiteralBranchEntry.class).iterator();

        while (sectionIterator.hasNext()) {
            BranchTreeNode sectionNode = (BranchTreeNode) sectionIterator.next();
            // Each section's entries are looked up in sectionsMap by its path; a null lookup
            // leaves that section node's children as they were.
            List sectionChildren = (List) sectionsMap.get(((LiteralBranchEntry) sectionNode.getItem()).getPath());
            if (sectionChildren != null) {
                sectionNode.setChildren(sectionChildren);
                expandedSections.addAll(BranchTreeNode.findChildrenOfType(sectionNode, NamedRef.class));
            }
        }

    }

    /**
     * BY_NAME and BY_NAME_NUMBERS_REVERSED give a NameComparator with the reverse flag set for the
     * latter, BY_DATE gives a BranchDateComparator over the section map, and any other order gives
     * null, which leaves only the sections-first ordering if enabled.
     */
    @Nullable
    private Comparator createComparator(SortOrder sortOrder, Map sectionsMap) {
        if (sortOrder != SortOrder.BY_NAME && sortOrder != SortOrder.BY_NAME_NUMBERS_REVERSED) {
            return sortOrder == SortOrder.BY_DATE ? new BranchDateComparator(sectionsMap) : null;
        } else {
            return new NameComparator(sortOrder == SortOrder.BY_NAME_NUMBERS_REVERSED);
        }
    }

    /**
     * Fills a new RefMultimap in a fixed order: remote entries, commit entries, classified
     * branches, flow folders and stashes; then hands the map to the node provider and finally adds
     * the recyclable category as a ref with no commits.
     */
    @NotNull
    private RefMultimap buildNodes(@NotNull BranchContent content, @NotNull SortOrder sortOrder) {
        RefMultimap refMap = new RefMultimap();
        List remotes = content.getCommitList();
        Map remoteNodes = new HashMap();
        Iterator iterator = remotes.iterator();

        while (iterator.hasNext()) {
            RemoteRefs remote = (RemoteRefs) iterator.next();
            // Remotes are keyed by URL, so a remote keeps its cached entry across builds while
            // setRemote refreshes its data; remoteNodes holds only the remotes of this build.
            RefName remoteName = new RefName(remote.getUrl());
            RemoteBranchEntry remoteEntry = (RemoteBranchEntry) this.nodeCache.get(remoteName);
            if (remoteEntry == null) {
                remoteEntry = new RemoteBranchEntry(remote);
                this.nodeCache.put(remoteName, remoteEntry);
            }

            remoteEntry.setRemote(remote);
            refMap.addRef(remoteEntry);
            remoteNodes.put(remoteName, remoteEntry);
        }

        iterator = content.getBranches().iterator();

        while (iterator.hasNext()) {
            BranchesCommitEntry commit = (BranchesCommitEntry) iterator.next();
            // The Commits category is created only once a commit entry exists.
            if (this.commitsCategory == null) {
                this.commitsCategory = new LabelledItem("Commits", commitsOrder, (SortOrder) null);
            }

            refMap.addCommit(this.commitsCategory, commit);
        }

        GitFlowConfig flowConfig = content.getGraph();
        this.hasFlow = flowConfig != null;
        HashSet featureBranches = new HashSet();
        HashSet hotfixBranches = new HashSet();
        HashSet releaseBranches = new HashSet();
        HashSet supportBranches = new HashSet();
        List branches = content.getRefList();
        RemoteConfig remoteConfig = content.getQuery();
        BranchStateMap options = content.getOptions();
        Iterator branchIterator = branches.iterator();

        while (branchIterator.hasNext()) {
            BranchNode branch = (BranchNode) branchIterator.next();
            // A null classification drops the branch from the tree; classification.second carries
            // the remote name used for REMOTE branches.
            NullablePair classification = BranchGroup.classify(branch.getState(), this.taskRunner, flowConfig, remoteConfig, options);
            if (classification != null) {
                BranchGroup kind = (BranchGroup) classification.first;
                // HEAD branches go under the null key, which fillTree lays out at top level.
                if (kind == BranchGroup.HEAD) {
                    refMap.addCommit((NodeRef) null, branch);
                } else {
                    if (kind == BranchGroup.FLOW_FEATURES) {
                        featureBranches.add(branch);
                    } else if (kind == BranchGroup.FLOW_HOTFIXES) {
                        hotfixBranches.add(branch);
                    } else if (kind == BranchGroup.FLOW_RELEASES) {
                        releaseBranches.add(branch);
                    } else if (kind == BranchGroup.FLOW_SUPPORTS) {
                        supportBranches.add(branch);
                    } else if (kind == BranchGroup.LOCAL_BRANCHES) {
                        refMap.addCommit(this.ensureLocalBranches(), branch);
                    } else if (kind == BranchGroup.SUBTREES) {
                        refMap.addCommit(this.ensureSubtrees(), branch);
                    } else if (kind == BranchGroup.TAGS) {
                        refMap.addCommit(this.ensureTags(), branch);
                    } else if (kind == BranchGroup.META) {
                        // Meta refs are kept only when GraphOptions.SHOW_META_REFS is set and are
                        // dropped otherwise.
                        if (GraphOptions.SHOW_META_REFS) {
                            refMap.addCommit(this.ensureMetaRefs(), branch);
                        }
                    } else if (kind == BranchGroup.OTHER_REFS) {
                        refMap.addCommit(this.ensureOtherRefs(), branch);
                    } else {
                        // Every remaining kind is expected to be REMOTE, checked by the assertion.
                        Assertions.assertTrue(kind == BranchGroup.REMOTE);
                        this.addBranch(refMap, remoteNodes, branch, (RefName) classification.second);
                    }
                }
            }
        }

        // Flow branches are collected first and placed only here, because addGitFlowGroup needs a
        // group's full set to see which of its branches track one another.
        if (flowConfig != null) {
            // Reads the root entries in getCommits order for sortOrder, then replaces the stored
            // list with that copy.
            List rootCommits = new ArrayList(refMap.getCommits((NodeRef) null, sortOrder));
            refMap.removeRef((NodeRef) null);
            refMap.addCommits((NodeRef) null, rootCommits);
            // Each folder is created on the first flow build with the configured prefix and then
            // reused.
            this.featuresFolder = this.getOrCreateFlowFolder("Features", flowFeaturesOrder, false, flowConfig.getFeaturePrefix(), this.featuresFolder);
            this.addGitFlowGroup(featureBranches, this.featuresFolder, refMap, remoteNodes, remoteConfig, options);
            this.hotfixesFolder = this.getOrCreateFlowFolder("Hotfixes", flowHotfixesOrder, false, flowConfig.getHotfixPrefix(), this.hotfixesFolder);
            this.addGitFlowGroup(hotfixBranches, this.hotfixesFolder, refMap, remoteNodes, remoteConfig, options);
            this.releasesFolder = this.getOrCreateFlowFolder("Releases", flowReleasesOrder, false, flowConfig.getReleasePrefix(), this.releasesFolder);
            this.addGitFlowGroup(releaseBranches, this.releasesFolder, refMap, remoteNodes, remoteConfig, options);
            this.supportsFolder = this.getOrCreateFlowFolder("Supports", flowSupportsOrder, false, flowConfig.getSupportPrefix(), this.supportsFolder);
            this.addGitFlowGroup(supportBranches, this.supportsFolder, refMap, remoteNodes, remoteConfig, options);
        }

        // With stashes enabled, the entries from getTags are added as StashEntry items under the
        // Stashes category.
        if (this.showStashes) {
            branchIterator = content.getTags().iterator();

            while (branchIterator.hasNext()) {
                StashEntry stash = (StashEntry) branchIterator.next();
                refMap.addCommit(this.ensureStashes(), stash);
            }
        }

        this.nodeProvider.save(content.getSource(), content.getStashes(), refMap);
        // The recyclable category is added as a ref with no commits of its own.
        if (this.showRecyclable) {
            if (this.recyclableCategory == null) {
                this.recyclableCategory = new LabelledItem("Recyclable Commits", lostHeadsOrder, (SortOrder) null);
            }

            refMap.addRef(this.recyclableCategory);
        }

        return refMap;
    }

    /**
     * Falls back to Other Refs when no remote name was given or the remote is not among this
     * build's remotes.
     */
    private void addBranch(RefMultimap refMap, Map remoteNodes, BranchNode branch, @Nullable RefName remoteName) {
        NodeRef category = remoteName != null ? (NodeRef) remoteNodes.get(remoteName) : null;
        if (category == null) {
            category = this.ensureOtherRefs();
        }

        refMap.addCommit(category, branch);
    }

    /**
     * Two passes: the first collects every tracked ref of the group, the second moves each branch
     * whose own ref is in that set out of the folder. Such a branch is classified again without
     * the flow config and placed under its remote or Other Refs; if that classification is null it
     * stays in the folder. For example, when a local feature branch tracks a branch that is also
     * in the group, only the local one stays in the folder.
     */
    private void addGitFlowGroup(Set branches, NodeRef folder, RefMultimap refMap, Map remoteNodes, RemoteConfig remoteConfig, @NotNull BranchStateMap options) {
        HashSet trackedRefs = new HashSet();
        Iterator iterator = branches.iterator();

        while (iterator.hasNext()) {
            BranchNode branch = (BranchNode) iterator.next();
            CommitRef3 tracked = branch.getTrackedBranch();
            if (tracked != null) {
                trackedRefs.add(tracked);
            }
        }

        iterator = branches.iterator();

        while (iterator.hasNext()) {
            BranchNode branch = (BranchNode) iterator.next();
            CommitRef3 state = branch.getState();
            // branches tracked by another flow branch are shown below their remote
            if (trackedRefs.contains(state)) {
                NullablePair classification = BranchGroup.classify(state, this.taskRunner, (GitFlowConfig) null, remoteConfig, options);
                if (classification != null) {
                    this.addBranch(refMap, remoteNodes, branch, (RefName) classification.second);
                    continue;
                }
            }

            refMap.addCommit(folder, branch);
        }

    }

    /**
     * Returns existing unchanged when present, so name, order and prefix are fixed by the first
     * call.
     */
    private NamedGroup getOrCreateFlowFolder(String name, int order, boolean flag, String prefix, NamedGroup existing) {
        if (existing == null) {
            existing = new NamedGroup(name, order, flag, prefix);
        }

        return existing;
    }

    /**
     * Creates the category on first use and returns the same object on later builds, which keeps
     * identity checks against it valid.
     */
    private NodeRef ensureLocalBranches() {
        if (this.localBranchesCategory == null) {
            this.localBranchesCategory = new LabelledItem("Local Branches", localBranchesOrder, (SortOrder) null);
        }

        return this.localBranchesCategory;
    }

    private NodeRef ensureSubtrees() {
        if (this.subtreesCategory == null) {
            this.subtreesCategory = new LabelledItem("Subtrees", subtreesOrder, (SortOrder) null);
        }

        return this.subtreesCategory;
    }

    private NodeRef ensureTags() {
        if (this.tagsCategory == null) {
            this.tagsCategory = new LabelledItem("Tags", tagsOrder, (SortOrder) null);
        }

        return this.tagsCategory;
    }

    /**
     * Unlike the other categories, stashes carry BY_DATE as their own sort order.
     */
    private NodeRef ensureStashes() {
        if (this.stashesCategory == null) {
            this.stashesCategory = new LabelledItem("Stashes", stashesOrder, SortOrder.BY_DATE);
        }

        return this.stashesCategory;
    }

    private NodeRef ensureMetaRefs() {
        if (this.metaRefsCategory == null) {
            this.metaRefsCategory = new LabelledItem("Meta Refs", metaRefsOrder, (SortOrder) null);
        }

        return this.metaRefsCategory;
    }

    private NodeRef ensureOtherRefs() {
        if (this.otherRefsCategory == null) {
            this.otherRefsCategory = new LabelledItem("Other Refs", otherRefsOrder, (SortOrder) null);
        }

        return this.otherRefsCategory;
    }

    /**
     * Applies only to the tags category when patterns are configured. A tag matching a pattern
     * joins the section named group 'label', using the pattern's display form when it has no
     * label; if the pattern also yields a prefix, the tag gets that prefix and leaves the list, so
     * groupByPrefix does not section it again. The scan stops at the first entry that is not a
     * BranchNode.
     */
    private void groupTags(@NotNull NodeRef category, @NotNull List children, @NotNull TagGroupingConfig tagGrouping, @NotNull Map sectionsMap) {
        if (category != this.tagsCategory || !tagGrouping.hasPatterns()) return;

        Iterator iterator = children.iterator();

        while (iterator.hasNext()) {
            ColumnRendererFactory child = (ColumnRendererFactory) iterator.next();
            if (!(child instanceof BranchNode)) {
                return;
            }

            BranchNode branch = (BranchNode) child;
            // Clears any prefix left from a previous build before matching.
            branch.setPrefix((String) null);
            CommitRef3 ref = branch.getState();
            if (ref.isTag()) {
                Pair match = tagGrouping.findGroup(ref);
                if (match != null) {
                    RefPattern pattern = Assertions.requireNotNull((RefPattern) match.first);
                    String label = pattern.getLabel();
                    if (label == null) {
                        label = RefPattern.toDisplayPattern(pattern);
                    }

                    ((List) sectionsMap.computeIfAbsent("group '" + label + '\'', (key) -> new ArrayList())).add(child);
                    String prefix = pattern.matchName(ref);
                    if (prefix != null) {
                        branch.setPrefix(prefix);
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * Only local branches, subtrees, tags, remote entries and flow folders are sectioned, and only
     * while sectionize is on; any other category puts its whole list under the "" key. Keys carry
     * a trailing slash from addToSection.
     */
    private void groupByPrefix(NodeRef category, @NotNull List children, @NotNull Map sectionsMap) {
        boolean sectionized = this.sectionize && (category == this.localBranchesCategory || category == this.subtreesCategory || category == this.tagsCategory || category instanceof RemoteBranchEntry || category instanceof NamedGroup);
        if (!sectionized) {
            sectionsMap.put("", children);
        } else {
            // Keys already present from groupTags are noted; when there are any, the
            // single-section collapse below is skipped.
            HashSet existingSections = new HashSet(sectionsMap.keySet());
            Iterator iterator;
            ColumnRendererFactory child;
            if (this.compact) {
                // sections holding a single entry are not created in compact mode
                HashSet singleSections = new HashSet();
                HashSet sharedSections = new HashSet();
                iterator = children.iterator();

                // First pass counts names: a name moves from singleSections to sharedSections at
                // its second occurrence. For example, feature/a, feature/b and bugfix/c make
                // feature shared and bugfix single, so c joins the "" entries and only feature/
                // becomes a section.
                while (iterator.hasNext()) {
                    child = (ColumnRendererFactory) iterator.next();
                    String sectionName = this.getSectionName(child, category);
                    if (sharedSections.contains(sectionName) || singleSections.add(sectionName)) {
                        continue;
                    }

                    singleSections.remove(sectionName);
                    sharedSections.add(sectionName);
                }

                iterator = children.iterator();

                while (iterator.hasNext()) {
                    child = (ColumnRendererFactory) iterator.next();
                    String sectionName = this.getSectionName(child, category);
                    if (singleSections.contains(sectionName)) {
                        sectionName = "";
                    }

                    this.addToSection(child, sectionName, sectionsMap);
                }
            } else {
                iterator = children.iterator();

                while (iterator.hasNext()) {
                    child = (ColumnRendererFactory) iterator.next();
                    this.addToSection(child, this.getSectionName(child, category), sectionsMap);
                }
            }

            // a single section is not worth showing
            if (sectionsMap.size() == 1 && existingSections.isEmpty()) {
                // For example, when every branch starts with feature/, the lone feature/ section
                // is renamed to "" and its entries are shown flat.
                String onlySection = (String) sectionsMap.keySet().iterator().next();
                if (onlySection.length() > 0) {
                    List sectionChildren = (List) sectionsMap.get(onlySection);
                    sectionsMap.remove(onlySection);
                    sectionsMap.put("", sectionChildren);
                }
            }

        }
    }

    /**
     * Returns the text before the first slash, or the last one with lastSlash, of the branch's
     * display name after removing the remote name and its separator; non-branches and names
     * without a slash past the first character give "". For example, origin/feature/ui/button
     * gives feature/ui with lastSlash and feature without.
     */
    private String getSectionName(ColumnRendererFactory child, NodeRef category) {
        String sectionName = "";
        if (child instanceof BranchNode) {
            BranchNode branch = (BranchNode) child;
            CommitRef3 ref = branch.getState();
            RefName remote = ref.getRemote();
            String name = ref.getDisplayName();
            if (remote != null) {
                String remoteText = remote.toText();
                // The display name of a remote ref must start with the remote text; the substring
                // also skips the one separator character after it.
                Assertions.assertTrue(name.startsWith(remoteText));
                name = name.substring(remoteText.length() + 1);
            }

            // In flow folders, a leading prefix read from featuresFolder.getLabel2() is removed
            // first.
            if (category == this.featuresFolder || category == this.hotfixesFolder || category == this.releasesFolder || category == this.supportsFolder) {
                String flowPrefix = this.featuresFolder.getLabel2();
                if (name.startsWith(flowPrefix)) {
                    name = name.substring(flowPrefix.length());
                }
            }

            // 47 is the '/' character; a slash at index 0 yields no section.
            int slashIndex = this.lastSlash ? name.lastIndexOf(47) : name.indexOf(47);
            if (slashIndex > 0) {
                sectionName = name.substring(0, slashIndex);
            }
        }

        return sectionName;
    }

    /**
     * Appends a slash to non-empty names so section keys read like paths; the empty name stays ""
     * for unsectioned entries.
     */
    private void addToSection(@NotNull ColumnRendererFactory node, @NotNull String sectionName, @NotNull Map sectionsMap) {
        if (sectionName.length() > 0) {
            sectionName = sectionName + '/';
        }

        ((List) sectionsMap.computeIfAbsent(sectionName, (key) -> new ArrayList())).add(node);
    }

    /**
     * For a branch with a remote, returns the first node in allSections whose branch tracks it,
     * but an empty set when a tracking node is also present in expandedSections.
     */
    @NotNull
    private static Set findTrackingNodes(@NotNull BranchNode branchNode, @NotNull Set allSections, @NotNull Set expandedSections) {
        CommitRef3 ref = branchNode.getState();
        if (!ref.hasRemote()) {
            return Collections.emptySet();
        } else {
            Set found = findNodeByRef(allSections, ref);
            Set expandedFound = findNodeByRef(expandedSections, ref);
            if (found != null && expandedFound == null) {
                return found;
            } else {
                return Collections.emptySet();
            }
        }
    }

    /**
     * Returns null rather than an empty set when nothing matches, which lets findTrackingNodes
     * tell a miss apart; a match holds the first node in the set's iteration order.
     */
    @Nullable
    private static Set findNodeByRef(@NotNull Set nodes, @NotNull CommitRef3 ref) {
        Iterator iterator = nodes.iterator();

        while (iterator.hasNext()) {
            BranchTreeNode node = (BranchTreeNode) iterator.next();
            if (node.getItem() instanceof BranchNode && Objects.equals(((BranchNode) node.getItem()).getTrackedBranch(), ref)) {
                return Collections.singleton(node);
            }
        }

        return null;
    }

    /**
     * Keys found in the configured list take their position, 0 for the first; a missing key gets
     * 100 plus its character offset in the default string. Those offsets grow along the default
     * list, so missing categories keep their default relative order after the listed ones while
     * the list has under 100 entries; for example, with the list tags, commits, tags is 0, commits
     * 1 and plugins 100 + 9 = 109.
     */
    private static int indexOfCategory(List categories, String key) {
        int index = categories.indexOf(key);
        if (index >= 0) {
            return index;
        } else {
            // unknown keys are placed after all configured categories
            String defaultOrder = "commits, plugins, flowFeatures, flowHotfixes, flowReleases, flowSupports, localBranches, subtrees, remotes, tags, stashes, metaRefs, otherRefs, lostHeads";
            return 100 + defaultOrder.indexOf(key);
        }
    }

    static {
        // Runs once when the class loads: an invalid setting is only logged and the custom list is
        // still used, so a repeated key takes its first position and absent keys fall back to the
        // 100-plus offsets.
        String customOrder = new BranchCategoryOrderOption()
                .getValueOrFallback("commits, plugins, flowFeatures, flowHotfixes, flowReleases, flowSupports, localBranches, subtrees, remotes, tags, stashes, metaRefs, otherRefs, lostHeads");
        List defaultCategories = StringUtils.split("commits, plugins, flowFeatures, flowHotfixes, flowReleases, flowSupports, localBranches, subtrees, remotes, tags, stashes, metaRefs, otherRefs, lostHeads", ", ", false);
        List customCategories = StringUtils.split(customOrder, ", ", false);
        HashSet customSet = new HashSet(customCategories);
        HashSet defaultSet = new HashSet(defaultCategories);
        // Compares as sets, so any order passes but each default key must be present and no other
        // key may appear; repeats collapse in the set comparison.
        if (!customSet.equals(defaultSet)) {
            log.warn("Invalid custom order String '" + customOrder + "', because not exactly following set of tokens has been used '" + "commits, plugins, flowFeatures, flowHotfixes, flowReleases, flowSupports, localBranches, subtrees, remotes, tags, stashes, metaRefs, otherRefs, lostHeads" + "'");
        }

        commitsOrder = indexOfCategory(customCategories, "commits");
        pluginsOrder = indexOfCategory(customCategories, "plugins");
        flowFeaturesOrder = indexOfCategory(customCategories, "flowFeatures");
        flowHotfixesOrder = indexOfCategory(customCategories, "flowHotfixes");
        flowReleasesOrder = indexOfCategory(customCategories, "flowReleases");
        flowSupportsOrder = indexOfCategory(customCategories, "flowSupports");
        localBranchesOrder = indexOfCategory(customCategories, "localBranches");
        subtreesOrder = indexOfCategory(customCategories, "subtrees");
        remotesOrder = indexOfCategory(customCategories, "remotes");
        tagsOrder = indexOfCategory(customCategories, "tags");
        stashesOrder = indexOfCategory(customCategories, "stashes");
        metaRefsOrder = indexOfCategory(customCategories, "metaRefs");
        otherRefsOrder = indexOfCategory(customCategories, "otherRefs");
        lostHeadsOrder = indexOfCategory(customCategories, "lostHeads");
    }
}
