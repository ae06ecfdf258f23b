/*
 * Builds a snapshot of what is selected in a log window and exposes it to repository actions
 * through getters. The constructor registers the same reset-then-refresh callback on appModel,
 * commitSource, rowFactory and branchModel, and also on repoModel and treeModel's tree view when
 * they are given. reset clears every derived field, then reads the active tab and the panels'
 * selections, then works out the selected repositories. Only when both a node cache and a single
 * repository are present does it fill the mode-specific fields. Getters return the values of the
 * last reset, and the commit queries delegate to a CommitGrouping.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LogWindowSelection extends StateTrackingView implements RepositoryActionContext {
    private static final Logger2 LOG = Log.getLogger("norterex.log");
    /**
     * reset clears and refills this list in place, so a view from getCommitNodes shows later
     * resets too. It is filled only in the graph, details, files and changes modes, and only when
     * a node cache and a single repository are present.
     */
    private final List commitNodes;
    /**
     * Holds one ChangeStatusInfo per file of rowFactory. It is built on every reset, whatever the
     * tab and even without a repository, and it is cleared in place.
     */
    private final List selectedNodes;
    private final CommitGrouping selection;
    private final RootProvider repository;
    private final CopyableContext graphModel;
    private final FocusGroup viewParams;
    private final RefLogPanelModel commitSource;
    private final BranchPanel branchModel;
    private final ChangesPanel refModel;
    private final ChangedFilesPanel rowFactory;
    private final TrackingRepoTreePanel treeModel;
    /**
     * reset fills this with the VALID repositories among the root and the tree selection;
     * remoteBranchNames gets the others. Each reset assigns new sets.
     */
    private Set localBranchNames;
    private Set remoteBranchNames;
    @Nullable
    private RepositoryInfo rootNode;
    private boolean isBranchesView;
    private boolean graphMode;
    private boolean filesMode;
    private boolean workTreeTable;
    private boolean indexTable;
    private boolean changesMode;
    private boolean repositoriesMode;
    /**
     * Set only when a node cache and the repository are present; otherwise it stays false.
     */
    private boolean hasLabelSourceCommit;
    @Nullable
    private CommitNode headCommit;
    @NotNull
    private List commitList;
    /**
     * Either an empty list or the selectedNodes list itself, which the files and changes modes
     * assign.
     */
    private List nodeList;
    /**
     * Holds remoteResult in the files and changes modes and EMPTY otherwise; remoteResult itself
     * is rebuilt on every reset.
     */
    private EmptyListModel commitsResult;
    private EmptyListModel remoteResult;
    private NullRepoNode selectionState;
    private SingleEntryList fileState;
    private CommitSelection3 sortOrder;
    private BranchesViewSelection localRefs;
    private BranchesViewSelection branchRefs;
    private NodeSelection2 stashRefs;
    @Nullable
    private ChangeStatusInfo selectedRef;
    @Nullable
    private StatusHolder selectedObject;
    @Nullable
    private TaskContext selectedPath;
    /**
     * Holds CommitRef3.HEAD, a DigestLabel for the head commit's id, the single branch from
     * branchRefs, or null, depending on the mode that reset chose.
     */
    @Nullable
    private NamedRef2 detailsTarget;
    private ViewState2 detailsLevel;

    /**
     * Returns true as soon as one of the node's branch rows has a ref that CommitRef3.isMetaRef
     * accepts. It returns false when none does or when there are no rows. A null node throws
     * IllegalArgumentException through failNullCheck(0).
     */
    public static boolean hasBinaryPaths(@NotNull CommitNode node) {
        if (node == null) {
            failNullCheck(0);
        }

        Iterator iterator = node.getBranchRows().iterator();

        BranchRow parent;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            parent = (BranchRow) iterator.next();
        } while (!CommitRef3.isMetaRef(parent.getRef()));

        return true;
    }

    public LogWindowSelection(@NotNull RootProvider repository, CopyableContext graphModel, FocusGroup appModel, RefLogPanelModel commitSource, @NotNull BranchPanel branchModel, @Nullable CommentsController repoModel, ChangesPanel refModel, @NotNull ChangedFilesPanel rowFactory, @NotNull GraphSettings filter, @Nullable TrackingRepoTreePanel treeModel, @NotNull UsageStats usageStats) {
        super(treeModel, usageStats);
        this.commitNodes = new ArrayList();
        this.selectedNodes = new ArrayList();
        this.localBranchNames = Collections.emptySet();
        this.remoteBranchNames = Collections.emptySet();
        this.commitList = List.of();
        this.nodeList = Collections.emptyList();
        this.commitsResult = EmptyListModel.EMPTY;
        this.remoteResult = EmptyListModel.EMPTY;
        this.selectionState = NullRepoNode.EMPTY;
        this.fileState = SingleEntryList.EMPTY;
        this.sortOrder = CommitSelection3.EMPTY;
        this.localRefs = BranchesViewSelection.BLANK;
        this.branchRefs = BranchesViewSelection.EMPTY;
        this.stashRefs = NodeSelection2.EMPTY;
        this.detailsLevel = ViewState2.EMPTY;
        if (repository == null) {
            failNullCheck(1);
        }

        if (branchModel == null) {
            failNullCheck(2);
        }

        if (rowFactory == null) {
            failNullCheck(3);
        }

        if (filter == null) {
            failNullCheck(4);
        }

        if (usageStats == null) {
            failNullCheck(5);
        }

        this.repository = repository;
        this.graphModel = graphModel;
        this.viewParams = appModel;
        this.commitSource = commitSource;
        this.branchModel = branchModel;
        this.refModel = refModel;
        this.rowFactory = rowFactory;
        this.treeModel = treeModel;
        this.selection = new CommitGrouping(filter);
        // Each listener below runs the same pair, so a change in any source rebuilds the whole
        // snapshot. reset() runs before refresh().
        appModel.addListener(() -> {
            reset();
            refresh();
        });
        commitSource.addRowSelectionListener(() -> {
            reset();
            refresh();
        });
        rowFactory.addListener(panel -> {
            reset();
            refresh();
        });
        branchModel.addListener(panel -> {
            reset();
            refresh();
        });
        // repoModel is optional; when it is given, the callback is handed to its
        // scheduleTableTask.
        if (repoModel != null) {
            repoModel.scheduleTableTask(() -> {
                this.reset();
                this.refresh();
            });
        }

        // The repositories view's selection: its repository actions (open, close) follow it.
        if (treeModel != null) {
            treeModel.getTreeView().addPendingRunnable(() -> {
                this.reset();
                this.refresh();
            });
        }

    }

    /**
     * The files and changes modes expose the revision files here. Other modes, or a reset without
     * a cache or repository, give EMPTY.
     */
    @Override
    @NotNull
    public EmptyListModel getEntries() {
        EmptyListModel result = this.commitsResult;
        if (result == null) {
            failNullCheck(6);
        }

        return result;
    }

    /**
     * Holds the RevisionFileEntry files of the current file list. These are computed on every
     * reset when a RefSelector exists, whatever the tab.
     */
    @Override
    @NotNull
    public EntryCollection getSelectedEntries() {
        EmptyListModel result = this.remoteResult;
        if (result == null) {
            failNullCheck(7);
        }

        return result;
    }

    @Override
    @NotNull
    public ObjectSelection getSelection() {
        NullRepoNode result = this.selectionState;
        if (result == null) {
            failNullCheck(8);
        }

        return result;
    }

    /**
     * Gives the same result as getRepository(): the root, but only while its validity is VALID.
     */
    @Override
    @Nullable
    public RepositoryInfo getRepositoryOrNull() {
        return this.findSelectedNode(true);
    }

    @Override
    @Nullable
    public RepositoryInfo getRepository() {
        // Non-null only when a root is set and its mode is VALID; the repository actions ask it, as they ask the working
        // tree window's selection, to decide whether they are enabled.
        return this.findSelectedNode(true);
    }

    /**
     * Returns a read-only view of the set built by the last reset. reset assigns a new set rather
     * than clearing the old one, so a view taken earlier keeps showing the older repositories.
     */
    @Override
    @NotNull
    public Set getRepositories() {
        Set result = Collections.unmodifiableSet(this.localBranchNames);
        if (result == null) {
            failNullCheck(10);
        }

        return result;
    }

    /**
     * Returns the non-VALID repositories, as a view with the same lifetime as the one from
     * getRepositories.
     */
    @Override
    @NotNull
    public Set getOtherNodes() {
        Set result = Collections.unmodifiableSet(this.remoteBranchNames);
        if (result == null) {
            failNullCheck(11);
        }

        return result;
    }

    @Override
    @NotNull
    public BranchesViewSelection getBranchNode() {
        BranchesViewSelection result = this.localRefs;
        if (result == null) {
            failNullCheck(12);
        }

        return result;
    }

    /**
     * remote true gives the selection computed with remote set; false gives the same as
     * getBranchNode(). Both stay at their empty defaults when reset finds no cache or repository.
     */
    @Override
    @NotNull
    public BranchesViewSelection getBranchNode(boolean remote) {
        BranchesViewSelection result = remote ? this.branchRefs : this.localRefs;
        if (result == null) {
            failNullCheck(13);
        }

        return result;
    }

    @Override
    public boolean isBranches() {
        return this.isBranchesView;
    }

    @Override
    @NotNull
    public NodeSelection2 getNodeSelection() {
        NodeSelection2 result = this.stashRefs;
        if (result == null) {
            failNullCheck(14);
        }

        return result;
    }

    @Override
    public void showStashes(String name) {
        this.branchModel.showStatus("Stashes", name, true);
    }

    /**
     * Uses the first selected name in the set's iteration order, while checkSelection picks the
     * first of CollectionUtils.sortedNaturalCopy. With no selection, nothing is shown.
     */
    @Override
    public void showMessage(String name) {
        Set selected = this.branchModel.getSelectedNames();
        if (!selected.isEmpty()) {
            this.branchModel.showStatus((String) selected.iterator().next(), name, false);
        }

    }

    /**
     * Returns true only when local or remote is asked and branchRefs has refs, or when stash is
     * asked and branchRefs has branch refs; localRefs is never consulted. Otherwise it may show
     * message and returns false. For example, with local true, the others false and no refs,
     * message appears under "Local Branches" if the panel has that item; otherwise false comes
     * back with nothing shown.
     */
    @Override
    public boolean checkSelection(@Nullable String message, boolean local, boolean remote, boolean stash) {
        if ((!local && !remote || this.branchRefs.getRefs().size() <= 0) && (!stash || this.branchRefs.getBranchRefs().size() <= 0)) {
            boolean found;
            Iterator iterator;
            NodeRef node;
            if (local) {
                found = false;
                iterator = this.branchModel.getItemSet().iterator();

                while (iterator.hasNext()) {
                    node = (NodeRef) iterator.next();
                    // Scans every item without stopping; any item named "Local Branches" sets
                    // found.
                    found |= "Local Branches".equals(node.getName());
                }

                if (found) {
                    if (message != null) {
                        this.branchModel.showStatus("Local Branches", message, true);
                    }

                    return false;
                }
            }

            if (remote) {
                Set selected = this.branchModel.getSelectedNames();
                if (selected.size() > 0) {
                    if (message != null) {
                        this.branchModel.showStatus((String) CollectionUtils.sortedNaturalCopy(selected).getFirst(), message, true);
                    }

                    return false;
                }
            }

            // No matching heading was found: return false with nothing shown.
            return false;
        } else {
            return true;
        }
    }

    @Override
    public boolean isFiles() {
        // Reports the files tab. isWtTable and isIndexTable report its work tree and index tables. All
        // three are set by reset.
        return this.filesMode;
    }

    @Override
    public boolean isWtTable() {
        return this.workTreeTable;
    }

    @Override
    public boolean isIndexTable() {
        return this.indexTable;
    }

    @Override
    public boolean isDirectories() {
        return this.repositoriesMode;
    }

    /**
     * True exactly when findRepository(any) returns a repository, so any true accepts only a VALID
     * root.
     */
    public boolean hasNode(boolean any) {
        return this.findRepository(any) != null;
    }

    @Nullable
    public RepositoryInfo findRepository(boolean any) {
        // For example, a BARE root is returned by findRepository(false) but not by
        // findRepository(true). A VALID root is returned by both, and a missing root by neither.
        ValidityStatus mode = this.rootNode != null ? this.rootNode.getValidity() : null;
        return mode != ValidityStatus.VALID && (any || mode != ValidityStatus.BARE) ? null : this.rootNode;
    }

    /**
     * The selected repository, or null: the actions ask it while they decide whether they apply.
     */
    @Nullable
    public RepositoryInfo getRepository(boolean any) {
        return this.findRepository(any);
    }

    /**
     * The view wraps the same list that reset clears and refills, so it reflects the latest reset.
     */
    @NotNull
    public List getCommitNodes() {
        List result = Collections.unmodifiableList(this.commitNodes);
        if (result == null) {
            failNullCheck(16);
        }

        return result;
    }

    /**
     * Non-null only in the files or changes mode with exactly one node.
     */
    @Nullable
    public ChangeStatusInfo getSingleNode() {
        return this.nodeList.size() == 1 ? (ChangeStatusInfo) this.nodeList.getFirst() : null;
    }

    /**
     * Non-null when rowFactory had exactly one file at the last reset, whatever the tab.
     */
    @Nullable
    public ChangeStatusInfo getSingleBranchNode() {
        return this.selectedNodes.size() == 1 ? (ChangeStatusInfo) this.selectedNodes.getFirst() : null;
    }

    @NotNull
    public List getNodeList() {
        List result = Collections.unmodifiableList(this.nodeList);
        if (result == null) {
            failNullCheck(17);
        }

        return result;
    }

    @NotNull
    public List getSelectedNodes() {
        List result = Collections.unmodifiableList(this.selectedNodes);
        if (result == null) {
            failNullCheck(18);
        }

        return result;
    }

    /**
     * Returns null for an empty nodeList. Otherwise it walks from the start: the first node's kind
     * must be a CommitHolder, and Assertions.assertTrue checks that each later CommitHolder kind
     * is that same instance. The scan stops at the first kind that is not a CommitHolder. For
     * example, [n1 with commit k, n2 with commit k, n3 with another kind] gives the whole list
     * with k's commit id. A first node with another kind gives an empty list and null.
     */
    @Nullable
    public NullablePair findCommonEntry() {
        if (this.nodeList.isEmpty()) {
            return null;
        } else {
            CommitHolder common = null;
            Iterator iterator = this.nodeList.iterator();

            while (iterator.hasNext()) {
                ChangeStatusInfo node = (ChangeStatusInfo) iterator.next();
                FileLocation kind = node.getKind();
                if (!(kind instanceof CommitHolder)) {
                    break;
                }

                if (common == null) {
                    common = (CommitHolder) kind;
                } else {
                    Assertions.assertTrue(common == kind);
                }
            }

            return common == null ? new NullablePair(Collections.emptyList(), (Object) null) : new NullablePair(this.nodeList, common.getCommitId());
        }
    }

    @Nullable
    public RefNodeInfo getRefNode(boolean post) {
        // findSingle(post) runs selectCommits(false, post, false, true). Any marked commit
        // therefore always gives null, and any extra commit does too when post is false. Plain
        // commits must also pass the branch check in filterList.
        return this.selection.findSingle(post);
    }

    @Nullable
    public RefNodeInfo findSingle(boolean remote, boolean local) {
        // remote becomes includeMarked and local becomes anyBranch, which CommitGrouping passes
        // on as includeMarkedSpecial.
        return this.selection.findSingle(remote, local);
    }

    /**
     * Returns a fresh mutable list from listCommits, with the same argument mapping as findSingle.
     */
    @NotNull
    public List getCommits(boolean remote, boolean local) {
        List result = this.selection.listCommits(remote, local);
        if (result == null) {
            failNullCheck(19);
        }

        return result;
    }

    /**
     * Passes its flags in order to selectCommits with includeExtra false, so no commit-id
     * filtering applies. It then takes CollectionUtils.getSingleOrNull of the result.
     */
    @Nullable
    public CommitNode getCommitNode(boolean post, boolean any, boolean pre) {
        return this.selection.findFirst(post, any, pre);
    }

    public List getCommits(boolean anyBranch, boolean includeMarked, boolean includeMarkedSpecial, boolean includeExtra) {
        return this.selection.selectCommits(anyBranch, includeMarked, includeMarkedSpecial, includeExtra);
    }

    /**
     * headCommit comes from CollectionUtils.getSingleOrNull over the snapshot that reset takes.
     */
    @Nullable
    public CommitNode getCommitNode() {
        return this.headCommit;
    }

    @NotNull
    public List getCommitList() {
        List result = this.commitList;
        if (result == null) {
            failNullCheck(20);
        }

        return result;
    }

    /**
     * Set only in the changes mode, from refModel's current selection.
     */
    @Nullable
    public ChangeStatusInfo getSelectedChange() {
        return this.selectedRef;
    }

    public boolean hasLabelSourceCommit() {
        return this.hasLabelSourceCommit;
    }

    public boolean isGraphMode() {
        return this.graphMode;
    }

    public boolean isChangesMode() {
        return this.changesMode;
    }

    /**
     * Built from the selected commits that pass the branch check, together with the graph head and
     * the repository. It stays EMPTY unless a cache and a repository were present.
     */
    @NotNull
    public CommitSelection3 getSortOrder() {
        CommitSelection3 result = this.sortOrder;
        if (result == null) {
            failNullCheck(21);
        }

        return result;
    }

    @Nullable
    public StatusHolder getSelectedObject() {
        return this.selectedObject;
    }

    @NotNull
    public SingleEntryList getFileState() {
        SingleEntryList result = this.fileState;
        if (result == null) {
            failNullCheck(22);
        }

        return result;
    }

    @Nullable
    public TaskContext getSelectedPath() {
        return this.selectedPath;
    }

    /**
     * strict hides only the CommitRef3.HEAD target; a DigestLabel for the head commit's id is
     * returned even when strict is set.
     */
    @Nullable
    public NamedRef2 getDetailsTarget(boolean strict) {
        return strict && this.detailsTarget == CommitRef3.HEAD ? null : this.detailsTarget;
    }

    /**
     * Returns 0 outside the files tab. In the files tab it uses the node count, falling back to
     * the size of commitsResult when there are no nodes.
     */
    public int countCommits() {
        int result = 0;
        if (this.filesMode) {
            result = this.nodeList.size();
            if (result == 0) {
                result = this.commitsResult.size();
            }
        }

        return result;
    }

    public ViewState2 getDetailsLevel() {
        return this.detailsLevel;
    }

    /**
     * Returns the root only when its VALID test matches isRepository; every caller passes true.
     */
    @Nullable
    private RepositoryInfo findSelectedNode(boolean isRepository) {
        if (this.rootNode == null) {
            return null;
        } else {
            return isRootNode(this.rootNode) == isRepository ? this.rootNode : null;
        }
    }

    /**
     * Order matters: derived state is cleared first, then tabs and panels are read, then the
     * repository set is worked out. Only after that, if a node cache and a single root remain, are
     * the mode-specific fields filled. When that last part is skipped, the cleared values stay.
     */
    private void reset() {
        this.selection.clear();
        this.commitNodes.clear();
        this.nodeList = Collections.emptyList();
        this.selectedNodes.clear();
        this.headCommit = null;
        this.selectedRef = null;
        this.commitsResult = EmptyListModel.EMPTY;
        this.selectionState = NullRepoNode.EMPTY;
        this.fileState = SingleEntryList.EMPTY;
        this.sortOrder = CommitSelection3.EMPTY;
        this.selectedObject = null;
        this.selectedPath = null;
        this.detailsTarget = null;
        this.detailsLevel = ViewState2.EMPTY;
        // An unmodifiable snapshot copy. Null entries in the selected commits are kept, and the
        // loops below skip them.
        this.commitList = Collections.unmodifiableList(new ArrayList(this.commitSource.listSelectedCommits()));
        this.headCommit = (CommitNode) CollectionUtils.getSingleOrNull(this.commitList);
        String activeTab = this.viewParams.getActiveSubId();
        // All flags come from one tab id, so at most one of branches, graph, files, changes,
        // repositories and details is true.
        this.isBranchesView = "branches".equals(activeTab);
        this.localRefs = BranchesViewSelection.BLANK;
        this.branchRefs = BranchesViewSelection.EMPTY;
        this.stashRefs = NodeSelection2.EMPTY;
        this.graphMode = "graph".equals(activeTab);
        this.filesMode = "files".equals(activeTab);
        // The work tree and index flags also need the files tab; the last sub id names the table.
        this.workTreeTable = this.filesMode && "WtTable".equals(this.viewParams.getLastSubId());
        this.indexTable = this.filesMode && "IndexTable".equals(this.viewParams.getLastSubId());
        this.changesMode = "changes".equals(activeTab);
        this.repositoriesMode = "repositories".equals(activeTab);
        boolean detailsMode = "details".equals(activeTab);
        this.hasLabelSourceCommit = false;
        this.localBranchNames = new HashSet();
        this.remoteBranchNames = new HashSet();
        // Either may be null. No RefSelector means no remote results, and no cache skips the
        // mode-specific part below.
        RepositoryLog cache = this.graphModel.getNodeCache();
        RefSelector refModel = this.graphModel.getRefSelector();
        List remoteCommits = this.rowFactory.getFiles(true);
        ResetScope sortOrder = this.rowFactory.getMode();
        List remoteNodes = new ArrayList();
        Iterator files = remoteCommits.iterator();

        while (files.hasNext()) {
            FileItem file = (FileItem) files.next();
            // Every file becomes a selected node. Only RevisionFileEntry files enter the remote result,
            // and none do without a RefSelector.
            if (refModel != null && file instanceof RevisionFileEntry) {
                RevisionFileEntry item = (RevisionFileEntry) file;
                remoteNodes.add(item);
            }

            ChangeStatusInfo node = ChangeStatusInfo.fromEntry(file, sortOrder);
            this.selectedNodes.add(node);
        }

        this.remoteResult = remoteNodes.size() > 0 ? new EmptyListModel(remoteNodes) : EmptyListModel.EMPTY;
        // Read before the tree selection so that it can be added last, and cleared below when it
        // is not alone.
        this.rootNode = this.repository.getRoot();
        // The map is keyed by root path, so a repository reached twice, or the root plus a
        // selected tree node at the same path, counts once.
        Map roots = new HashMap();
        if (this.treeModel != null) {
            boolean complete = true;
            // the repositories and groups selected in the Repositories view, not every open repository
            Iterator openNodes = this.treeModel.getSelectedNodes().iterator();

            while (openNodes.hasNext()) {
                RepoNode node = (RepoNode) openNodes.next();
                ModelRegistry support = node.getValue() instanceof ModelRegistry registry ? registry : null;
                WorkingFileEntry info = support != null ? support.getSnapshot() : null;
                // A node whose ModelRegistry has no snapshot falls back to the value itself when
                // that value is a WorkingFileEntry.
                if (info == null && node.getValue() instanceof WorkingFileEntry entry) {
                    info = entry;
                }

                RepositoryInfo repositoryNode;
                if (info != null) {
                    repositoryNode = info.getRepository();
                    roots.put(repositoryNode.getRootPath(), repositoryNode);
                } else if (node.getChildren().isEmpty()) {
                    complete = false;
                } else {
                    // a group only counts when every child that has a model is loaded
                    boolean loaded = true;
                    Iterator children = node.getChildren().iterator();

                    while (children.hasNext()) {
                        RepoNode child = (RepoNode) children.next();
                        ModelRegistry childModel = child.getValue() instanceof ModelRegistry registry ? registry : null;
                        if (childModel != null) {
                            loaded &= childModel.getSnapshot() != null;
                        }
                    }

                    // Children are added only when every child with a ModelRegistry has a
                    // snapshot; children without a ModelRegistry are ignored in both passes.
                    if (loaded) {
                        children = node.getChildren().iterator();

                        while (children.hasNext()) {
                            RepoNode child = (RepoNode) children.next();
                            ModelRegistry childModel = child.getValue() instanceof ModelRegistry registry ? registry : null;
                            if (childModel != null) {
                                WorkingFileEntry childInfo = childModel.getSnapshot();
                                if (childInfo != null) {
                                    RepositoryInfo childRepositoryNode = childInfo.getRepository();
                                    roots.put(childRepositoryNode.getRootPath(), childRepositoryNode);
                                }
                            }
                        }
                    }

                    complete &= loaded;
                }
            }

            // All or nothing: one unloaded node drops every repository taken from the tree,
            // leaving at most the root.
            if (!complete) {
                roots.clear();
            }
        }

        // Put last, so it replaces any tree entry with the same path.
        if (this.rootNode != null) {
            roots.put(this.rootNode.getRootPath(), this.rootNode);
        }

        Iterator rootIterator = roots.values().iterator();

        while (rootIterator.hasNext()) {
            RepositoryInfo it = (RepositoryInfo) rootIterator.next();
            if (isRootNode(it)) {
                this.localBranchNames.add(it);
            } else {
                this.remoteBranchNames.add(it);
            }
        }

        // For example, a VALID root at path a plus a selected tree repository at path b gives two
        // entries, so rootNode becomes null. getRepository then returns null and the mode-specific
        // part below is skipped. Selecting only a in the tree keeps one entry and the root.
        if (this.localBranchNames.size() + this.remoteBranchNames.size() >= 2 && this.rootNode != null) {
            this.rootNode = null;
        }

        // Everything that follows needs both a node cache and a single root; otherwise the values
        // cleared at the top of reset remain.
        if (cache != null && this.rootNode != null) {
            GraphSource source = cache.getState();
            Iterator commits = this.commitList.iterator();

            while (commits.hasNext()) {
                CommitNode log = (CommitNode) commits.next();
                // Stops at the first selected commit that has a label source.
                if (log != null && log.getLabelSource() != null) {
                    this.hasLabelSourceCommit = true;
                    break;
                }
            }

            CommitGraph context = source.getGraph();
            // setBranch must come before filterList, which compares each selected commit's branch
            // state with this one.
            this.selection.setBranch(context.getBranchState());
            this.sortOrder = CommitSelection3.fromItems(this.selection.filterList(this.commitList, false), context.getHead(), this.rootNode);
            this.localRefs = this.branchModel.computeSelectionInfo(this.isBranchesView, false);
            this.branchRefs = this.branchModel.computeSelectionInfo(this.isBranchesView, true);
            this.stashRefs = this.branchModel.computeSummary();
            this.detailsLevel = this.rowFactory.buildSelectionState(this.findRepository(true));
            // Graph and details tabs are checked first, then files and changes, then repositories,
            // then branches. Any other tab fills none of the selection fields.
            if (!this.graphMode && !detailsMode) {
                if (!this.filesMode && !this.changesMode) {
                    if (this.repositoriesMode && this.treeModel != null) {
                        RepoNode selected = this.treeModel.getFocusedNode();
                        StatusHolder status = selected != null && selected.getValue() instanceof StatusHolder holder ? holder : null;
                        // Only a focused node whose value is a StatusHolder counts. A NamedEntry
                        // also becomes the selection, and an UninitializedEntry also supplies the
                        // path.
                        this.selectionState = status instanceof NamedEntry ? new NullRepoNode((NamedEntry) status) : NullRepoNode.EMPTY;
                        this.selectedObject = status;
                        this.selectedPath = status instanceof UninitializedEntry ? status.getStatus() : null;
                        if (status != null) {
                            this.detailsTarget = CommitRef3.HEAD;
                        }
                    } else if (this.isBranchesView) {
                        // Set to whatever branchRefs.getSingleBranch() returns.
                        this.detailsTarget = this.branchRefs.getSingleBranch();
                    }
                } else {
                    // nodeList shares its list with selectedNodes, and commitsResult shares its
                    // list with remoteResult.
                    this.commitNodes.addAll(this.selectedNodes);
                    this.nodeList = this.selectedNodes;
                    this.commitsResult = this.remoteResult;
                    Model fileModel = this.rowFactory.getFileSelection();
                    this.selectionState = fileModel instanceof NamedEntry ? new NullRepoNode((NamedEntry) fileModel) : NullRepoNode.EMPTY;
                    this.fileState = SingleEntryList.of(fileModel);
                    if (this.changesMode) {
                        this.selectedRef = this.refModel.getCurrentSelection();
                    }

                    // A WORKSPACE anchor targets HEAD, and a CommitHolder anchor targets the head
                    // commit through selectHead. Any other anchor leaves no target.
                    FileLocation anchor = this.rowFactory.getAnchor();
                    if (anchor == FileLocation.WORKSPACE) {
                        this.detailsTarget = CommitRef3.HEAD;
                    } else if (anchor instanceof CommitHolder) {
                        this.selectHead(this.headCommit);
                    }
                }
            } else {
                Iterator visibleCommits = this.commitList.iterator();

                while (visibleCommits.hasNext()) {
                    CommitNode value = (CommitNode) visibleCommits.next();
                    // addCommit returns false for commits with a label source, so those enter the
                    // grouping but get no row in commitNodes.
                    if (value != null && this.selection.addCommit(value)) {
                        List paths = CommitNode.childrenOf(value);
                        // More than one path is only logged, and the first one is used.
                        if (paths.size() > 1) {
                            LOG.warn("Ambiguous paths for commit " + value.getCommitId() + ": " + paths);
                        }

                        // childrenOf must return at least one entry, because getFirst on an empty
                        // list throws NoSuchElementException and ends this reset.
                        GraphParent parent = (GraphParent) paths.getFirst();
                        String line;
                        FileChangeKind state;
                        // A commit without parents in the graph counts as added; otherwise it counts
                        // as modified.
                        if (value.getChildren().isEmpty()) {
                            line = "Added";
                            state = FileChangeKind.ADDED;
                        } else {
                            line = "Modified";
                            state = FileChangeKind.MODIFIED;
                        }

                        Sha1Digest commitId = value.getCommitId();
                        EntryKind snapshot = cache.getEntryKind();
                        // Each row carries the repository, the parent's kind and alias, the
                        // cache's entry kind, the commit id and the info entries, which
                        // Assertions.requireNotNull checks.
                        this.commitNodes.add(ChangeStatusInfo.of(this.rootNode, parent.getKind(), parent.getAlias(), snapshot, commitId, Assertions.requireNotNull(value.getInfoEntries()), state, line));
                    }
                }

                // The ref selector's root entry becomes the selection when a ref selector exists.
                this.selectionState = refModel != null ? new NullRepoNode(refModel.getRootEntry()) : NullRepoNode.EMPTY;
                this.selectHead(this.headCommit);
            }

        }
    }

    /**
     * A commit with a commit id, HEAD's too, targets that id. A missing id (the working tree)
     * targets HEAD. A null head leaves the target unchanged.
     */
    private void selectHead(@Nullable CommitNode head) {
        if (head != null) {
            Sha1Digest headId = head.getCommitId();
            if (headId != null) {
                this.detailsTarget = new DigestLabel(headId);
            } else {
                this.detailsTarget = CommitRef3.HEAD;
            }

        }
    }

    /**
     * Only a non-null repository with VALID validity counts; BARE and any other status do not.
     */
    private static boolean isRootNode(@Nullable RepositoryInfo repository) {
        if (repository == null) {
            return false;
        } else {
            return repository.getValidity() == ValidityStatus.VALID;
        }
    }

    /**
     * Always throws. Codes 6 to 22 guard getter results and give IllegalStateException. The rest
     * guard arguments and give IllegalArgumentException naming the argument position: 0 for codes
     * 0 and 1, then 4, 7, 8 and 10 for codes 2 to 5.
     */
    private static void failNullCheck(int code) {
        String msg;
        switch (code) {
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
                msg = "@NotNull method must not return null";
                break;
            default:
                msg = "Argument %s for @NotNull parameter must not be null";
        }

        Object[] args;
        switch (code) {
            case 2:
                args = new Object[]{"4"};
                break;
            case 3:
                args = new Object[]{"7"};
                break;
            case 4:
                args = new Object[]{"8"};
                break;
            case 5:
                args = new Object[]{"10"};
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
                args = new Object[0];
                break;
            default:
                args = new Object[]{"0"};
        }

        msg = String.format(msg, args);
        RuntimeException exception;
        switch (code) {
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
                exception = new IllegalStateException(msg);
                break;
            default:
                exception = new IllegalArgumentException(msg);
        }

        throw exception;
    }
}
