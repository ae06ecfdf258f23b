/*
 * Shows a diff for the node selected in a change list, comparing either the index with HEAD or the
 * working tree with the index, and offers side buttons to switch between the two. On each
 * change-list event, refreshFromChangeList applies any compare type forced by compareTypeSource,
 * works out whether the selection really changed, sets preferenceState and scrolls. getSnapshotFor
 * builds a SubmoduleConflictHandler from that state, and applyInput takes such a handler and makes
 * its chosen side the current compareType. initialCompareType is persisted, while compareType may
 * be overridden for a single node. setChangeList must be called before any refresh or navigation,
 * because both dereference changeList.
 */
package norterex;

import java.nio.file.Files;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ChangesCompareView extends AbstractChangesView{

    /**
     * Shared by the two side-button models and every auto-select model; fireChanged() is how they
     * learn that compareType or the auto-select flag changed.
     */
    private final EnabledState changeContext;
    @NotNull
    private final DateFormatFactory changeFilter;
    @NotNull
    private final CompareTypeSource compareTypeSource;

    /**
     * Read in the constructor for the starting compare type and auto-select flag;
     * setCompareTypeIfChanged and setAutoSelectCompareType write them back.
     */
    private final ComparePreviewSettings compareSettings;

    /**
     * Each toggle model is bound to one compare type and changes the view through a
     * ViewCompareTypeHolder wrapping this view.
     */
    private final Action headModel;
    private final Action workingTreeModel;

    /** The compare type last selected explicitly; it is persisted in the settings. */
    private CompareType initialCompareType;

    /** The compare type this view currently uses. This may differ from {@link #initialCompareType}
     * when {@link SubmoduleConflictHandler} overrode the latter. */
    CompareType compareType;
    /**
     * Stays null until setChangeList is called.
     */
    private TreeController changeList;

    /**
     * Created in buildViewContents; updateButtonVisibility reads both buttons and the side panel,
     * so it needs that method to have run first.
     */
    private Control headButton;
    private Control workingTreeButton;

    boolean autoSelectCompareType;
    /**
     * Set to PREFER_DEFINED or PREFER_CURRENT by refreshFromChangeList, reset to NONE by
     * setCompareType, and passed into each handler.
     */
    private ConflictPreference preferenceState;
    private Composite sidePanel;

    public ChangesCompareView(@NotNull ComparePreferences options,
                              @NotNull CompareExecutorContext context,
                              ComparePreviewSettings compareSettings,
                              Preferences mainPreferences,
                              FontProvider fontProvider,
                              @NotNull DocumentFactory documentFactory,
                              @NotNull RepositoryClientFactory environmentFactory,
                              TaskQueue taskQueue,
                              @NotNull UsageStats usageStats,
                              @NotNull DateFormatFactory changeFilter,
                              @NotNull ShellScope shellScope,
                              @NotNull CompareContext compareContext,
                              @NotNull CompareTypeSource compareTypeSource,
                              CursorManager cursorManager) {
        super(options, environmentFactory, documentFactory, context, taskQueue, shellScope, fontProvider,
            usageStats, mainPreferences, compareContext, true, cursorManager);
        this.initialCompareType = compareSettings.getCompareType();
        this.compareSettings = compareSettings;
        this.changeFilter = changeFilter;
        this.compareTypeSource = compareTypeSource;
        // The view starts on the persisted type; the two fields diverge only when setCompareType
        // applies a handler's choice.
        compareType = initialCompareType;
        autoSelectCompareType = compareSettings.isSelectCompareTypeAutomatically();

        // Created before the toggle models because each model holds this state object.
        changeContext = new EnabledState();
        CompareTypeHolder compareTypeHolder = new ViewCompareTypeHolder(this);
        headModel = new CompareTypeToggleModel(changeContext, CompareType.INDEX_VS_HEAD, compareTypeHolder);
        workingTreeModel = new CompareTypeToggleModel(changeContext, CompareType.WORKING_TREE_VS_INDEX, compareTypeHolder);
        configure(false);
    }

    @Override
    protected Control buildViewContents(DiffColorScheme colorScheme, Composite parent) {
        // Places the base diff control between the two side buttons: HEAD in column 0, the diff in
        // column 1 and Working Tree in column 2.
        sidePanel = WidgetFactory.createPanel(parent);
        Control control = super.buildViewContents(colorScheme, sidePanel);
        headButton = new SideButton("HEAD", true,
            headModel, colorScheme, sidePanel).getControl();
        workingTreeButton = new SideButton("Working Tree", false,
            workingTreeModel, colorScheme, sidePanel).getControl();

        GridBuilder gridBuilder = GridBuilder.create(sidePanel, true);
        // The one row and the diff's column between the buttons take the panel's size.
        gridBuilder.grabRow();
        gridBuilder.addDefaultColumnFixed();
        gridBuilder.addFillColumn();
        gridBuilder.finish();

        gridBuilder.place(headButton, 0, 0);
        gridBuilder.place(control, 0, 1);
        gridBuilder.place(workingTreeButton, 0, 2);
        // Shows at most one button, because the two visibility conditions test different compare
        // types.
        updateButtonVisibility();

        return sidePanel;
    }

    @Override
    @NotNull
    protected String getHeader() {
        ReadOnlyVcsNode currentNode = (ReadOnlyVcsNode) getCurrentNode();
        StringBuilder sb = new StringBuilder();

        sb.append("Changes");
        if (currentNode != null) {
            sb.append(" of ");

            Target target = currentNode.getLink();
            if (target != null && !target.isRecursive()) {
                sb.append(target.getSourceRef().getName());
                sb.append(" → ");
            }

            sb.append(currentNode.getPath2().getName());
            sb.append(" - ");
            sb.append(compareType.getDescription());
        }

        String title = sb.toString();
        return title;
    }

    @Override
    @Nullable
    protected ReadOnlyVcsNode findNextEntry(int lookDirection) {
        // Candidates are drawn from the selection, so stepping normally stays inside it. Trace
        // with five candidates, the current node at index 2 and lookDirection 1: indices 3 and 4
        // are tried, and the loop ends once the index leaves the range 0 to 4.
        List selectedNodes = changeList.getSelectedNodes();
        if (selectedNodes.size() == 1) {
            // If exactly one node is selected, caret movement goes to the next/previous node in the list.
            selectedNodes = changeList.getSelectedItems();
        }

        ReadOnlyVcsNode currentNode = (ReadOnlyVcsNode) getCurrentNode();
        if (currentNode == null) {
            return null;
        }

        // A candidate matches the current node on equal path and the identical repository object,
        // not merely an equal repository.
        int currentIndex = CollectionUtils.indexOfWithEqualizer(selectedNodes, currentNode,
            (o1, o2) -> Objects.equals(((ReadOnlyVcsNode)o1).getPath2(), ((ReadOnlyVcsNode)o2).getPath2()) &&
                ((ReadOnlyVcsNode)o1).getRepository() == ((ReadOnlyVcsNode)o2).getRepository());

        if (currentIndex < 0) {
            return null;
        }

        long selectionStart = 0;
        int selectionEnd = selectedNodes.size() - 1;
        int startIndex = currentIndex + lookDirection;

        // selectionStart is a long so the range check is done against the long bounds of
        // RangeUtils.isInRange.
        for (int index = startIndex; RangeUtils.isInRange(selectionStart, index, selectionEnd); index += lookDirection) {
            ReadOnlyVcsNode node = (ReadOnlyVcsNode) selectedNodes.get(index);

            // Entries for which no compare type applies are skipped.
            CompareType mappedCompareType = chooseCompareType(node, CompareType.WORKING_TREE_VS_INDEX);
            // The first candidate that has an applicable compare type becomes the list's entry and
            // is returned; if none qualifies, the method returns null.
            if (mappedCompareType != null) {
                changeList.setEntry(node);
                return node;
            }
        }

        return null;
    }

    @NotNull
    protected CommitSource createHandler(@NotNull ReadOnlyVcsNode currentNode) {
        // Captures the view's current state (both compare types, auto-select and preferenceState)
        // in a new handler; getSnapshotFor delegates here.
        return new SubmoduleConflictHandler(currentNode, initialCompareType, compareType,
            autoSelectCompareType, preferenceState, changeFilter);
    }

    protected void updateSelection(@NotNull ReadOnlyVcsNode currentNode, @NotNull SubmoduleConflictHandler result) {
        // Must run before updateLabels and createSelectionConsumer, because both branch on
        // compareType. It also resets preferenceState to NONE.
        setCompareType(result.getChosenSide());
        updateLabels();

        setDeferredRunner(createSelectionConsumer(currentNode));
    }

    @Override
    protected boolean isVisibleChange(TaskContext taskContext) {
        ReadOnlyVcsNode currentNode = (ReadOnlyVcsNode) getCurrentNode();
        // A task context counts as visible only when its ref name equals the current node's tree
        // ref. It is never visible without a current node.
        return currentNode != null && currentNode.getTreeRef().equals(taskContext.getRefName());
    }

    protected boolean isIndexCompareType(@NotNull ReadOnlyVcsNode node) {
        return compareType == CompareType.INDEX_VS_HEAD;
    }

    @Override
    protected void addMenuItems(@NotNull DiffView view, int diff, @NotNull PaneMode paneMode, MenuBuilder menu) {
        // Requests a separator so the base class's items are set apart from earlier menu entries.
        menu.markSeparatorNeeded();

        super.addMenuItems(view, diff, paneMode, menu);
    }

    @Override
    protected void rebuild() {
        refreshFromChangeList();
    }

    public void setChangeList(@NotNull TreeController changeList, CaretStatusTracker caretStatusTracker) {
        this.changeList = changeList;

        // Refresh whenever the change list reports a change.
        changeList.setRunnable(this::refreshFromChangeList);

        setPainter(caretStatusTracker.getCaretListener());
    }

    public void selectCompareType(@NotNull CompareType compareType) {
        // Nothing to rescroll when the requested type already equals both the persisted and the
        // current type.
        if (!setCompareTypeIfChanged(compareType)) {
            return;
        }

        ReadOnlyVcsNode currentNode = (ReadOnlyVcsNode) getCurrentNode();
        if (currentNode == null) {
            return;
        }

        boolean initialCompareTypeIsIndex = compareType != CompareType.WORKING_TREE_VS_INDEX;
        boolean newCompareTypeIsWorkingTree = compareType == CompareType.WORKING_TREE_VS_INDEX;
        boolean currentNodeIsUnknown = !WorkTreeFileStatus.isChanged(currentNode.getNameRef()) || IndexStatus.isChanged(currentNode.getKeyRef());
        // The flags describe the node's work-tree and index status, and chooseAnchorMode turns
        // them into how the scroll position is kept after the switch.
        ScrollTarget scrollTarget = chooseAnchorMode(true, initialCompareTypeIsIndex, newCompareTypeIsWorkingTree,
            currentNodeIsUnknown, currentNodeIsUnknown);

        scrollTo(currentNode, scrollTarget);
    }

    public void setAutoSelectCompareType(boolean autoSelect) {
        // Stores the flag for later handlers, persists it and notifies the toggle models, in that
        // order.
        autoSelectCompareType = autoSelect;
        compareSettings.setSelectCompareTypeAutomatically(autoSelect);
        changeContext.fireChanged();
    }

    public Action getAutoSelectModel() {
        // Each call creates a new model, but every one shares changeContext, so all of them see
        // the same change notifications.
        return new AutoSelectToggleModel(changeContext, new ViewAutoSelectSetting(this));
    }

    public Action getHeadModel() {
        return headModel;
    }

    public Action getWorkingTreeModel() {
        return workingTreeModel;
    }

    /**
     * Reloads the previewed file contents.
     */
    public Action getRefreshAction() {
        return LambdaAction.create("Reload", this::scheduleRefresh);
    }

    public CompareType getCompareType() {
        return compareType;
    }

    /**
     * Applies a handler's per-node choice without touching initialCompareType or the settings, so
     * the override is not persisted. preferenceState is cleared even when the type stays the same.
     */
    void setCompareType(CompareType compareType) {
        preferenceState = ConflictPreference.NONE;
        if (compareType == this.compareType) return;
        this.compareType = compareType;
        updateButtonVisibility();
        changeContext.fireChanged();
    }

    private Consumer createSelectionConsumer(ReadOnlyVcsNode currentNode) {
        // In working-tree mode, selections run through a revert handler for the node's tree ref;
        // in any other mode they run immediately.
        if(compareType == CompareType.WORKING_TREE_VS_INDEX) {
            return createRevertHandler(currentNode.getTreeRef());
        }
        return immediateRunner;
    }

    private void updateLabels() {
        // Working-tree mode uses HeadCompareLabels and every other mode uses
        // WorkingTreeCompareLabels.
        if (compareType == CompareType.WORKING_TREE_VS_INDEX) {
            setFindState(new HeadCompareLabels(this));
        } else {
            setFindState(new WorkingTreeCompareLabels(this));
        }
    }

    private void refreshFromChangeList() {
        CompareType definedCompareType = compareTypeSource.getDefinedCompareType();
        // Read before setCompareTypeIfChanged can overwrite initialCompareType, so it reflects the
        // type in force before this refresh.
        boolean initialIsWorkingTree = initialCompareType == CompareType.WORKING_TREE_VS_INDEX;
        boolean compareTypeChanged = false;
        if (definedCompareType != null) {
            compareTypeChanged = setCompareTypeIfChanged(definedCompareType);
        }

        ReadOnlyVcsNode currentNode = (ReadOnlyVcsNode) getCurrentNode();
        ReadOnlyVcsNode selectedNode = changeList.getFirstSelectedNode();

        // A change from no node to some node, or the reverse, counts as a selection change without
        // comparing contents.
        boolean selectionChanged = (currentNode == null && selectedNode != null) || (currentNode != null && selectedNode == null);
        boolean selectionMightChange = false;
        if (!selectionChanged &&  currentNode != null) {
            // This branch is entered only when both nodes are non-null. A different location, path
            // or cache entry is a real change; isDifferent only marks that the selection might
            // have changed.
            selectionChanged = !isSameChangeAndSubject(currentNode, selectedNode);

            if (currentNode != null && selectedNode != null) {
                if (isDifferent(currentNode, selectedNode)) {
                    selectionMightChange = true;
                }
            }
        }

        if (isCurrentContentChanged()) {
            selectionChanged = true;
        }

        // With no change of selection, compare type or content, the current diff is left as it is.
        if (! selectionChanged && ! selectionMightChange && ! compareTypeChanged && ! isCurrentContentChanged()) {
            return;
        }

        if (selectedNode == null) {
            clearDiff();
            return;
        }

        // A real change lets the defined compare type win and clears any pending revert
        // confirmation. A possible change keeps the current type.
        if (selectionChanged || compareTypeChanged) {
            preferenceState = ConflictPreference.PREFER_DEFINED;
            resetRevertConfirm();
        } else {
            // Given the checks above, only selectionMightChange can lead to this branch.
            Assertions.assertTrue(selectionMightChange);
            preferenceState =ConflictPreference.PREFER_CURRENT;
        }

        ScrollTarget scrollTarget;

        if (currentNode != null) {
            boolean sameChange = isSameChange(currentNode, selectedNode);
            boolean workingTreeCompare = compareType == CompareType.WORKING_TREE_VS_INDEX;

            // Each flag pairs a node's work-tree status with either the old or new compare type or
            // with its index status; chooseAnchorMode uses them to decide where the new diff is
            // scrolled.
            scrollTarget = chooseAnchorMode(sameChange,
                !WorkTreeFileStatus.isChanged(currentNode.getNameRef()) && initialIsWorkingTree,
                !WorkTreeFileStatus.isChanged(selectedNode.getNameRef()) && workingTreeCompare,
                !WorkTreeFileStatus.isChanged(currentNode.getNameRef()) && IndexStatus.isChanged(currentNode.getKeyRef()),
                !WorkTreeFileStatus.isChanged(selectedNode.getNameRef()) && IndexStatus.isChanged(selectedNode.getKeyRef()));
            // The selection inside the diff is kept only when the same file in the same repository
            // is still shown.
            if (!sameChange) {
                resetSelection();
            }
        } else {
            // With no previous node there is no position to keep, so the diff opens at its first
            // change.
            scrollTarget = ScrollTarget.TO_FIRST_CHANGE;
            resetSelection();
        }

        scrollTo(selectedNode, scrollTarget);
    }

    private boolean setCompareTypeIfChanged(@NotNull CompareType compareType) {
        // Returns false only when both fields already hold the type. Example: with
        // initialCompareType INDEX_VS_HEAD and compareType overridden to WORKING_TREE_VS_INDEX,
        // requesting INDEX_VS_HEAD returns true and restores both fields.
        if (initialCompareType == compareType && this.compareType == compareType) {
            return false;
        }

        initialCompareType = compareType;
        this.compareType = compareType;

        updateButtonVisibility();
        // Persisting and notifying here, not in setCompareType, is what separates an explicit
        // choice from a per-node override.
        compareSettings.setCompareType(compareType);
        changeContext.fireChanged();

        return true;
    }

    private void updateButtonVisibility() {
        headButton.setVisible(compareType == CompareType.WORKING_TREE_VS_INDEX);
        workingTreeButton.setVisible(compareType == CompareType.INDEX_VS_HEAD);
        // Relayout is needed because hiding a button frees its column space.
        sidePanel.layout();
    }

    private static boolean isSameChange(ReadOnlyVcsNode currentNode, ReadOnlyVcsNode selectedNode) {
        // Repositories are compared by location here, unlike findNextEntry, which requires the
        // identical repository object.
        return FilePath.isSameLocation(currentNode.getRepository(), selectedNode.getRepository()) &&
                Objects.equals(currentNode.getPath2(), selectedNode.getPath2());
    }

    private static boolean isSameChangeAndSubject(ReadOnlyVcsNode currentNode, ReadOnlyVcsNode selectedNode) {
        return isSameChange(currentNode, selectedNode) &&
                Objects.equals(RepositoryRefreshChecks.toCacheEntry(currentNode), RepositoryRefreshChecks.toCacheEntry(selectedNode));
    }

    @Nullable
    private static CompareType chooseCompareType(ReadOnlyVcsNode node, CompareType requestedType) {
        IndexStatus submoduleStatus = node.getKeyRef();
        WorkTreeFileStatus fileStatus = node.getNameRef();
        boolean inSubmodule = IndexStatus.isChanged(submoduleStatus);

        boolean isPhysicalFile = false;

        try {
            // A path that cannot be resolved is treated as not being a regular file.
            isPhysicalFile = Files.isRegularFile(node.getDirectRange().getPath());
        } catch (InvalidFsPathException ignored) {}

        boolean fileInIndex = isPhysicalFile && WorkTreeFileStatus.isTracked(fileStatus);

        if (inSubmodule && fileInIndex) {
            return requestedType;
        }

        if (fileInIndex) {
            return CompareType.WORKING_TREE_VS_INDEX;
        }

        if (inSubmodule) {
            return CompareType.INDEX_VS_HEAD;
        }

        if (submoduleStatus == IndexStatus.UNCHANGED && fileStatus == WorkTreeFileStatus.MISSING) {
            return CompareType.WORKING_TREE_VS_INDEX;
        }

        if (submoduleStatus == null && fileStatus == WorkTreeFileStatus.UNTRACKED) {
            return CompareType.WORKING_TREE_VS_INDEX;
        }

        return null;
    }

    /**
     * These overrides cast the base class's untyped node and result to ReadOnlyVcsNode and
     * SubmoduleConflictHandler and forward them to the typed methods. hasChanges is true only in
     * INDEX_VS_HEAD mode, whatever node is passed.
     */
    @Override
    protected boolean hasChanges(@NotNull Object node) {
        return isIndexCompareType((ReadOnlyVcsNode) node);
    }

    @Override
    protected void applyInput(@NotNull Object node, @NotNull Object result) {
        updateSelection((ReadOnlyVcsNode) node, (SubmoduleConflictHandler) result);
    }

    @NotNull
    @Override
    protected CommitSource getSnapshotFor(@NotNull Object node) {
        return createHandler((ReadOnlyVcsNode) node);
    }

    @NotNull
    @Override
    protected RepoPaths getDiffSource(@NotNull Object node) {
        return getTreeData((ReadOnlyVcsNode) node);
    }

    @NotNull
    @Override
    protected FsPath getPathFor(@NotNull Object node) {
        return getPath((ReadOnlyVcsNode) node);
    }

    @NotNull
    protected FsPath getPath(@NotNull ReadOnlyVcsNode node) {
        FsPath path2 = node.getPath2();
        return path2;
    }

    @NotNull
    protected RepoPaths getTreeData(@NotNull ReadOnlyVcsNode currentNode) {
        ScopedRepo repository = currentNode.getRepository();
        return repository;
    }
}
