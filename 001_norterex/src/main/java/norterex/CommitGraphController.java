/*
 * Drives a table of CommitNode rows. createGraph builds the GraphView through createView, which
 * also creates the text renderer and row painter, so the instance methods that touch the view need
 * createGraph to have run first. Each new CommitGraph arrives through setSelection, which compares
 * it with the stored graph by identity and version, reconfigures the painter when the filters
 * change, loads the rows and then applies any pending selection. Selection helpers translate
 * between rows and commit ids. The static helpers build the ref rows listed for a row and write
 * commit messages with links into a styled sink.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.IntegerProperty;
import com.miratra.norterex.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reports itself disposed exactly when its view is, which is why it can act as a DisposalCondition
 * for work tied to the table.
 */
public final class CommitGraphController implements DisposalCondition {

  /**
   * Collects getKey of every selected row into an insertion-ordered set, so the result follows the
   * iteration order of the view's selection and rows sharing a key count once; checkOutdated
   * compares these sets.
   */
  public static @NotNull RefNameSet refNamesOf(@NotNull CommitGraphController graph) {
    Set<Object> result = new LinkedHashSet<>();
    for (CommitNode node : (Set<CommitNode>)graph.getSelectedCommits()) {
      // the working tree row is keyed by its kind (CommitNode.getKey)
      result.add(node.getKey());
    }

    return new RefNameSet(result);
  }

  /**
   * Returns whether the selected keys differ from previous, plus the freshly computed set for the
   * caller to pass back next time. A null previous always counts as changed; otherwise the names
   * are compared with Objects.equals, so selecting rows A and B again after A and B gives false.
   */
  public static Pair checkOutdated(@Nullable RefNameSet previous, RefLogPanelModel selection) {
    CommitGraphController current = selection.getGraphView();
    RefNameSet currentDetails = refNamesOf(current);
    boolean changed = previous == null || !Objects.equals(previous.names, currentDetails.names);
    return new Pair(changed, currentDetails);
  }

  /**
   * Builds the rows listed for one commit: path rows from its tree snapshot first, only when the
   * row has one, then the grouped ref rows. Refs must pass filterSettings, but any ref that a
   * passing ref names as its remote is added too. For example, with a ref main whose getRemoteName
   * is origin/main and a filter passing only main, the first pass picks main and records
   * origin/main, and the second pass appends origin/main.
   */
  public static List collectBranches(@NotNull CommitNode node, @NotNull CommitPredicate filterSettings, @NotNull CommitGraph selection, boolean showTracked) {
    TreeSnapshot treeEntry = node.getSource();
    List pathRows = new ArrayList<>();
    List<BranchRow> sourceRefs = node.getBranchRows();
    if (treeEntry != null) {
      Sha1Digest commitId = node.getCommitId();
      // Only the second element of the pair returned by buildPathRows is used here.
      Collection paths = (Collection)LogBuilder.buildPathRows(commitId, treeEntry, selection.getRefSnapshot().getRefGraph(), selection.getRefSnapshot().getMetadata(), true).second;
      pathRows.addAll(paths);

      TagGroupingConfig filterConfig = treeEntry.getTagGroupingConfig();
      List<BranchRow> filtered = new ArrayList<>();
      for (BranchRow sourceRef : sourceRefs) {
        // With a tree snapshot, refs matching its tag grouping config are dropped before
        // filtering; without one, every ref of the row goes to the filter as is.
        if (!TagGroupingConfig.matchesAny(sourceRef.getRef(), filterConfig)) {
          filtered.add(sourceRef);
        }
      }

      sourceRefs = filtered;
    }

    List<BranchRow> selectedRefs = new ArrayList<>();
    Set<CommitRef3> trackedRefs = new HashSet<>();
    for (BranchRow ref : sourceRefs) {
      if (filterSettings.matches(ref, selection, showTracked)) {
        selectedRefs.add(ref);
        CommitRef3 trackedRef = ref.getRemoteName();
        if (trackedRef != null) {
          trackedRefs.add(trackedRef);
        }
      }
    }

    // Refs tracked by a selected ref are shown as well.
    for (BranchRow ref : sourceRefs) {
      // This pass ignores filterSettings: a ref is added only because a selected ref tracks it,
      // and it keeps its sourceRefs order after the first-pass refs.
      if (!trackedRefs.contains(ref.getRef())) {
        continue;
      }

      // Keeps a ref that passed the filter and is also tracked by another selected ref from
      // appearing twice.
      if (!selectedRefs.contains(ref)) {
        selectedRefs.add(ref);
      }
    }

    // Grouping uses the ref graph of the same snapshot as the path rows.
    List groupedRefRows = RefRowGrouper.groupRefEntries(selectedRefs, selection.getRefSnapshot().getRefGraph());
    pathRows.addAll(groupedRefRows);
    return pathRows;
  }

  /**
   * A null commit writes nothing. When the full message has non-blank text beyond the short one,
   * writeMessageLine may append an ellipsis after the linked short message.
   */
  public static void writeMessage(@Nullable Commit2 data,
                                  @NotNull IssueLinkResult issueLinkSupport,
                                  @NotNull RefResolver refParser,
                                  @NotNull StyledTextSink cellSink) {
    if (data == null) {
      return;
    }

    String message = data.getShortMessage();
    boolean multiline = hasBodyText(data);
    writeMessageLine(message, multiline, issueLinkSupport, refParser, cellSink);
  }

  /**
   * Writes the full message cut to commitMessageTooltipLimit. With preserveFullMessage false, a
   * commit with no text beyond its short message writes nothing, and a limit of 0 always writes
   * nothing. For example, a limit of 5 and the message abcdefgh writes abcde followed by the
   * ellipsis string; a message within the limit is written whole. Without issue link support the
   * default link processor is used.
   */
  public static void writeTruncatedMessage(@Nullable Commit2 data,
                                            @Nullable IssueLinkResult issueLinkSupport,
                                            @NotNull RefResolver refParser,
                                            boolean preserveFullMessage,
                                            @NotNull StyledTextSink writer) {
    if (data == null) {
      return;
    }

    if (!preserveFullMessage) {
      if (!hasBodyText(data)) {
        return;
      }
    }

    String fullMessage = data.getMessage();
    int limit = commitMessageTooltipLimit.getValue();
    if (limit == 0) {
      return;
    }

    String visibleMessage = fullMessage;
    if (fullMessage.length() > limit) {
      visibleMessage = fullMessage.substring(0, limit) + UiStrings.ellipsis;
    }

    LinkProcessor processor = issueLinkSupport != null
                              ? refParser.resolve(issueLinkSupport)
                              : LinkProcessor.DEFAULT;
    MessageLinks.linkify(visibleMessage, processor, writer);
  }

  public static final BooleanProperty headCommitBoldProp = new HeadCommitBoldProp();

  /**
   * Holds RowSelectionListener instances in the order added; createGraph hooks the view's model
   * listener to call each of them.
   */
  private final List listeners = new ArrayList();
  final boolean showGraph;
  final DateFormatFactory displayContext;
  final RowDecorator uiSettings;
  final StatLogger statLogger;
  private final boolean selectOnFocus;
  private final AuthorColumn logSettings;
  private final GraphRefColors refColors;
  @NotNull
  private final DrawerFactory drawerFactory;
  final boolean avatarsEnabled;
  private final CommitRevealer revealer;
  final CommitSink commitSink;
  static final Logger2 loggraphStatsKey = Log.getLogger("norterex.statistics.loggraphtable");
  /**
   * Assigned only by createGraph; methods that use it need that call to have happened.
   */
  GraphView graphView;
  /**
   * Told the current graph through commitChanged: null when the graph is dropped or before this
   * scheme is replaced, the new graph otherwise.
   */
  CommitSelectionListener colorScheme;
  boolean displayOptions;
  /**
   * Compared by identity in setSelection together with listFilter; resetGraph nulls both so the
   * next call configures the row painter again.
   */
  @Nullable
  private CommitPredicate commitFilter;
  @Nullable
  private ListFilter listFilter;
  /**
   * Together with selectionVersion, the snapshot the rows were built from; matchesFilter2 treats a
   * later version of the same graph object as a different graph.
   */
  @Nullable
  CommitGraph selection;
  private int selectionVersion;
  /**
   * Created together with rowPainter by createView; resetGraph disposes the renderer and clears
   * the painter cache.
   */
  ItemTextRenderer textRenderer;
  RowPainter rowPainter;
  static final IntegerProperty graphStyleProp = new LogWorkingTreeInBoldProperty();
  /**
   * Read once when the class is initialized, so a later change of the property does not alter this
   * value.
   */
  static final boolean showOtherRefs = new LogShowOtherRefsProperty().getValueSynchronized();
  static final BooleanProperty denoteSignedCommits = new LogDenoteSignedCommitsProperty();
  private static final BooleanProperty workingTreeAutoSelection = new LogWorkingTreeAutoSelectionProperty();
  private static final BooleanProperty preserveHeadSelection = new LogPreserveHeadSelectionProperty();
  private static final IntegerProperty commitMessageTooltipLimit = new LogCommitMessageTooltipLimitProperty();
  private static final BooleanProperty truncatedEllipsis = new LogCommitMessageTruncatedEllipsisProperty();
  /**
   * Recomputed by updateHasLabels for each new graph.
   */
  boolean hasLabels;
  Set highlighted;
  /**
   * Keys recorded by pickFromPending in single-selection mode and consumed by the next update;
   * empty otherwise.
   */
  private Set selectedKeys;
  /**
   * Entries applied by selectPending; starts empty so nothing is forced until setPendingSelection
   * is called.
   */
  private Set pendingSelection = Collections.emptySet();
  /**
   * Read by the view through the supplier installed in setEmptyMessage; updateEmptyMessage
   * replaces it.
   */
  private String emptyMessage;

  /**
   * Only stores its arguments and sets empty defaults; the view, renderer and painter come later
   * from createGraph.
   */
  public CommitGraphController(boolean showGraph,
                     @NotNull DateFormatFactory displayContext,
                     @NotNull RowDecorator uiSettings,
                     @NotNull GraphRefColors refColors,
                     @NotNull CommitSelectionListener colorScheme,
                     @NotNull StatLogger statLogger,
                     @NotNull DrawerFactory drawerFactory,
                     boolean avatarsEnabled,
                     boolean selectOnFocus,
                     AuthorColumn logSettings,
                     @NotNull CommitRevealer revealer,
                     @Nullable CommitSink commitSink) {
    this.colorScheme = colorScheme;
    this.selectedKeys = Collections.emptySet();
    this.avatarsEnabled = avatarsEnabled;
    this.highlighted = Collections.emptySet();
    this.emptyMessage = "";
    this.showGraph = showGraph;
    this.displayContext = displayContext;
    this.uiSettings = uiSettings;
    this.statLogger = statLogger;
    this.selectOnFocus = selectOnFocus;
    this.logSettings = logSettings;
    this.refColors = refColors;
    this.drawerFactory = drawerFactory;
    this.revealer = revealer;
    this.commitSink = commitSink;
  }

  @Override
  public boolean isDisposed() {
    return this.graphView.isDisposed();
  }

  @Nullable
  public CommitGraph getSelection() {
    return this.selection;
  }

  /**
   * True while current is the stored graph object and not newer than the version the rows were
   * built from.
   */
  public boolean matchesFilter(@Nullable CommitGraph current) {
    return this.matchesFilter2(current);
  }

  public List getCommits() {
    return this.graphView.getItems();
  }

  public Set getSelectedCommits() {
    return this.graphView.getSelection();
  }

  @Nullable
  public CommitNode getSelectedCommit() {
    return (CommitNode)this.graphView.getFocusedItem();
  }

  /**
   * Copies the selection sorted by ascending getPosition, giving callers an order independent of
   * the view's set.
   */
  public List getSortedSelection() {
    return CollectionUtils.sortedCopy(this.getSelectedCommits(), Comparator.comparingInt(CommitNode::getPosition));
  }

  /**
   * focusCurrent goes to the view as its first argument; setSelectedRefs passes false and
   * selectPending passes true.
   */
  public void setCommits(List nodes, boolean focusCurrent) {
    this.graphView.setSelectedItemsList(focusCurrent, nodes);
  }

  /**
   * The commit ids of the selected rows; rows without a commit are left out.
   */
  public Set getSelectedRefsSet() {
    return CommitNode.keySetOf(this.getSelectedCommits());
  }

  /**
   * Selects the shown rows whose commit id is in the given set, without moving the focus.
   */
  public void setSelectedRefs(@NotNull Set commitIds) {
    List nodes = new ArrayList();
    for (CommitNode node : (List<CommitNode>)this.getCommits()) {
      if (commitIds.contains(node.getCommitId())) {
        nodes.add(node);
      }
    }
    this.setCommits(nodes, false);
  }

  /**
   * The entries (CommitIdSelection and ResetRefSelection) are selected by the next setSelection whose
   * rows hold them; callers clear them again with an empty set.
   */
  public void setPendingSelection(@NotNull Set pendingSelection) {
    this.pendingSelection = pendingSelection;
  }

  /**
   * Selects the shown rows that the pending entries name: the commits of each CommitIdSelection, and
   * for a ResetRefSelection the last working-tree row, else the head row. Nothing changes while no
   * row matches.
   */
  private void selectPending() {
    if (this.pendingSelection.isEmpty()) {
      return;
    }

    Set commitIds = new HashSet();
    boolean reset = false;
    // Entries of other types are ignored; any number of ResetRefSelection entries just sets the
    // flag.
    for (Object entry : this.pendingSelection) {
      if (entry instanceof CommitIdSelection) {
        commitIds.addAll(((CommitIdSelection)entry).getRefs());
      } else if (entry instanceof ResetRefSelection) {
        reset = true;
      }
    }

    List nodes = new ArrayList();
    CommitNode resetTarget = null;
    CommitNode headNode = null;
    // One pass finds the last head row, the rows matched by commit id and, when a reset was
    // requested, the last row with a label source that was not already matched by id.
    for (CommitNode node : (List<CommitNode>)this.getCommits()) {
      if (node.isHead()) {
        headNode = node;
      }

      Sha1Digest commitId = node.getCommitId();
      if (commitId != null && commitIds.contains(commitId)) {
        nodes.add(node);
      } else if (reset && node.getLabelSource() != null) {
        resetTarget = node;
      }
    }

    // A reset with no labelled row falls back to the head row; with neither, only the id matches
    // are selected.
    if (reset && resetTarget == null) {
      resetTarget = headNode;
    }

    // Keeps the reset target from being listed twice when it was also named by id.
    if (resetTarget != null && !nodes.contains(resetTarget)) {
      nodes.add(resetTarget);
    }

    // pendingSelection is not cleared here, so the same entries apply again after each later graph
    // change until the caller clears them.
    if (!nodes.isEmpty()) {
      this.setCommits(nodes, true);
    }
  }

  public void setHighlighted(@NotNull Set highlighted) {
    this.highlighted = highlighted;
  }

  public @NotNull CommitSelectionListener getSelectionListener() {
    CommitSelectionListener scheme = this.colorScheme;
    return scheme;
  }

  /**
   * Drops rows and caches and forgets the graph and both filters; because the filters become null,
   * the next setSelection sees them as changed and configures the painter again.
   */
  public void resetGraph() {
    this.textRenderer.dispose();
    this.graphView.clearItems();
    this.rowPainter.clearCache();
    if (this.colorScheme != null) {
      this.colorScheme.commitChanged(null);
    }

    this.selection = null;
    this.commitFilter = null;
    this.listFilter = null;
  }

  public GraphView getGraphView() {
    return this.graphView;
  }

  /**
   * Returns notSet when the view is disposed or the graph matches the stored one, after refreshing
   * if display options, scheme or filters changed. Otherwise it stores the graph, loads its rows,
   * applies pending entries and returns updated when updateSelection returns true, else set.
   */
  public SetState setSelection(@Nullable CommitGraph selection,
                                @Nullable ViewSnapshot previous,
                                boolean forceRelayout,
                                boolean displayOptions,
                                @NotNull CommitSelectionListener colorScheme,
                               @NotNull CommitPredicate commitFilter,
                               @NotNull ListFilter listFilter,
                                @Nullable Updatable updater) {
    if (this.isDisposed()) {
      return SetState.notSet;
    } else {
      boolean changed = false;
      if (displayOptions != this.displayOptions) {
        this.displayOptions = displayOptions;
        changed = true;
      }

      // Decided before any field changes, against the previously stored graph and version.
      boolean sameSelection = this.matchesFilter2(selection);
      if (colorScheme != this.colorScheme) {
        // The old scheme is told the graph is gone before being replaced; the new one is told the
        // graph here only when it is unchanged, since a new graph reaches it further down.
        this.colorScheme.commitChanged(null);
        this.colorScheme = colorScheme;
        if (sameSelection) {
          this.colorScheme.commitChanged(selection);
        }

        changed = true;
      }

      // Identity comparison: passing a new but equal filter object still reconfigures the painter.
      if (commitFilter != this.commitFilter || listFilter != this.listFilter) {
        RefPairFilter refStateView = new RefPairFilter(this, commitFilter, listFilter);
        CommentProvider refInfoView = new CommentProvider(this);
        Control control = this.graphView.getTableControl();
        this.rowPainter.configure(refStateView, refInfoView, control);
        this.commitFilter = commitFilter;
        this.listFilter = listFilter;
        changed = true;
      }

      if (sameSelection) {
        if (changed) {
          // A plain redraw would show the table's buffered image, drawn in the old style.
          this.graphView.refresh();
        }

        return SetState.notSet;
      } else {
        // Forces a relayout when both graphs exist and exactly one of them has a node filter; a
        // change to or from null does not count.
        boolean filterChanged = selection != null && this.selection != null && this.selection.hasNodeFilter() != selection.hasNodeFilter();
        this.selection = selection;
        // A null graph is stored with version 0, the same value matchesFilter2 uses for null, so
        // two null graphs in a row count as the same.
        this.selectionVersion = selection != null ? selection.getVersion() : 0;
        List nodes = selection != null ? selection.getLayoutNodes() : Collections.emptyList();
        // Labels are computed and the scheme informed before the view receives the rows.
        this.updateHasLabels(nodes);
        this.colorScheme.commitChanged(selection);
        boolean restored = this.graphView.updateSelection(nodes, filterChanged || forceRelayout, previous, updater);
        // Runs after updateSelection, so getCommits already returns the new rows that the pending
        // entries are matched against.
        this.selectPending();
        // A null selection is treated as a full layout; the view paints the graph fully only then.
        this.graphView.repaint(selection == null || selection.isFullLayout());
        return restored ? SetState.updated : SetState.set;
      }
    }
  }

  /**
   * Linear scan returning the first row whose getKey equals key under Objects.equals; a null key
   * matches the first row with a null key, and no match gives null.
   */
  @Nullable
  public CommitNode findNode(@Nullable Sha1Digest key) {
    for (CommitNode node : (List<CommitNode>)this.getCommits()) {
      if (Objects.equals(node.getKey(), key)) {
        return node;
      }
    }

    return null;
  }

  /**
   * A row still in the view is selected and focused, together with the view's anchor when
   * multiSelect is set. A row not in the view goes to the revealer by its key, with
   * operationTracker passed along; a row with a null key is then ignored.
   */
  public void revealCommit(@NotNull CommitNode node, boolean multiSelect, RefSelectionMode operationTracker) {
    if (this.graphView.getItems().contains(node)) {
      List<CommitNode> selected = new ArrayList<>();
      selected.add(node);
      if (multiSelect) {
        CommitNode anchor = (CommitNode)this.graphView.getAnchor();
        if (anchor != null) {
          selected.add(anchor);
        }
      }

      this.graphView.setSelectedItemsList(true, selected);
    } else {
      Sha1Digest commitId = (Sha1Digest)node.getKey();
      if (commitId != null) {
        this.revealer.reveal(new Revelation(commitId, null, operationTracker));
      }
    }
  }

  public void refreshGraph() {
    this.graphView.refresh();
  }

  public void addListener(RowSelectionListener listener) {
    this.listeners.add(listener);
  }

  /**
   * Builds the view, applies selectOnFocus, forwards every model change to the registered
   * listeners and labels rows for accessibility by their info title.
   */
  public GraphView createGraph(Composite parent) {
    this.graphView = this.createView(parent);
    this.graphView.setSelectOnFocus(this.selectOnFocus);
    this.graphView.addModelListener(() -> {
      this.notifySelectionChanged();
    });
    this.graphView.setAccessibleLabel("commit graph", (n) -> {
      return ((CommitNode)n).getInfoTitle();
    });
    return this.graphView;
  }

  public void invalidateGraph() {
    // The view lays its columns out again on every paint.
    this.graphView.refresh();
  }

  public void redrawIfAlive() {
    if (!this.graphView.isDisposed()) {
      this.graphView.redrawTable();
    }

  }

  /**
   * The installed handler does nothing for a null row or a row whose extra BranchFilter is
   * enabled. Otherwise it looks up the ref label under the click; the listener gets that
   * BranchState only when it names a branch that is not checked out, else null, along with the
   * row's key, status and commit ref. With installDefault the listener is also bound as a key
   * action through DoubleClickAdapter.
   */
  public void addDoubleClickListener(CommitDoubleClickListener listener, boolean installDefault) {
    this.graphView.setDoubleClickHandler((row, x, y) -> {
      CommitNode node = (CommitNode)row;
      if (node == null) {
        return;
      }

      BranchFilter rowState = node.getExtra();
      if (rowState != null) {
        if (rowState.isEnabled()) {
          return;
        }
      }

      BranchState selection = this.findLinkAt(new Point(x, y), node);
      CommitRef3 reference = selection != null ? selection.getBranch() : null;
      boolean checkedOut = selection != null && selection.isCheckedOut();
      BranchState2 refMode = node.getStatus();
      BranchState branchLink = reference != null && !checkedOut ? selection : null;
      Sha1Digest commitId = (Sha1Digest)node.getKey();
      listener.notifyDoubleClick(commitId, branchLink, refMode, node.getCommitRef());
    });
    if (installDefault) {
      this.graphView.bindKeyAction(new DoubleClickAdapter(this, listener));
    }

  }

  /**
   * Connects the view, the text renderer from createView, a state bridge to the commit sink and
   * URL action, and a selection model that reveals commits through this controller.
   */
  public @NotNull GraphLinkMenu createLinkMenu(@NotNull CursorManager cursorManager) {
    UrlLinkAction commands = new UrlLinkAction();
    GraphStateBridge state = new GraphStateBridge(this, commands);
    CommitRevealSelectionModel selectionModel = new CommitRevealSelectionModel(this);
    GraphLinkMenu menu = GraphLinkMenu.create(this.graphView, state, this.textRenderer, cursorManager, selectionModel);
    return menu;
  }

  /**
   * Creates a cursor layer named graphLinkHandling and installs the tracker for this controller on
   * it, passing contextMenu along.
   */
  public @NotNull MarkedCommitsTracker installSelectionTracker(@NotNull CursorManager cursorManager, @NotNull Runnable contextMenu) {
    CursorRequest layer = cursorManager.createLayer(21, 100, "graphLinkHandling");
    MarkedCommitsTracker tracker = MarkedCommitsTracker.install(this, layer, contextMenu);
    return tracker;
  }

  /**
   * The supplier reads the field on each call, so updateEmptyMessage can change the text later
   * without installing a new supplier.
   */
  public void setEmptyMessage(@NotNull String message) {
    this.emptyMessage = message;
    this.graphView.setEmptyTextSupplier(() -> {
      return this.emptyMessage;
    });
  }

  /**
   * Chooses the text in this order: no graph, node filter active, graph not closed, no other refs,
   * otherwise no roots selected. For example, a closed graph without a node filter whose
   * getRefs().getOthers() is empty gives the empty-repository text. The table is redrawn only when
   * the text actually changes.
   */
  public void updateEmptyMessage(@NotNull String unknownMessage, @NotNull String emptyRepositoryMessage, @Nullable CommitGraph selection) {
    String message;
    if (selection == null) {
      message = unknownMessage;
    } else if (selection.hasNodeFilter()) {
      message = "No commit matches the filter.";
    } else if (!selection.isClosed()) {
      message = emptyRepositoryMessage;
    } else if (selection.getRefs().getOthers().isEmpty()) {
      message = "The repository is empty.";
    } else {
      message = "No graph roots selected.";
    }

    if (!message.equals(this.emptyMessage)) {
      this.emptyMessage = message;
      this.redrawIfAlive();
    }

  }

  public Control getControl() {
    return this.graphView.getTableControl();
  }

  public void addAction(Action action) {
    this.graphView.bindAction(action);
  }

  public void setRefFilterListener(@NotNull RefFilterListener listener) {
    // The drag source reads colorScheme through a supplier, so a drag uses whichever scheme is
    // current at that moment.
    GraphViewDragSource.install(this.graphView, DND.DROP_MOVE, listener, null, () -> this.colorScheme);
    GraphViewDropHandler.install(this.graphView, new GraphSelectionAdapter(this, listener));
  }

  /**
   * The first BranchRow at x decides the result. If its ref is shown away from its own commit,
   * null is returned without looking at later items, and items of other types are skipped.
   */
  @Nullable
  public BranchState findLinkAt(Point position, CommitNode node) {
    GraphLayoutNode nodes = node.getLayoutInfo();

    for (GraphRowItem linkedNode : nodes.buildItems(position.x)) {
      if (linkedNode.getData() instanceof BranchRow) {
        BranchRow stagedRef = (BranchRow)linkedNode.getData();
        if (!stagedRef.isSymbolic()) {
          break;
        }

        return BranchState.of(stagedRef.getRef(), stagedRef.getRemoteName(), stagedRef.isHeadFlag(), stagedRef.getAheadCount(), stagedRef.getBehindCount());
      }
    }

    return null;
  }

  /**
   * Example: with graph G stored at version 3, passing G at version 3 matches, while G at version
   * 4 or any other graph object does not, and setSelection then reloads the rows.
   */
  private boolean matchesFilter2(@Nullable CommitGraph selection) {
    int version = selection != null ? selection.getVersion() : 0;
    return this.selection == selection && this.selectionVersion >= version;
  }

  /**
   * Scans every row without stopping early; an empty list leaves hasLabels false. When
   * graphStyleProp is 1, rows whose label kind is NONE do not count.
   */
  private void updateHasLabels(@NotNull List nodes) {
    this.hasLabels = false;
    boolean isWorkingTreeShownInBold = graphStyleProp.getValue() == 1;
    for (CommitNode node : (List<CommitNode>)nodes) {
      ResetEntry state = node.getLabelSource();
      if (state != null && !(isWorkingTreeShownInBold && state.getKind() == ResetMode.NONE)) {
        this.hasLabels = true;
      }
    }

  }

  /**
   * Besides building the view this assigns textRenderer and rowPainter, which the rest of the
   * class relies on. The resolver and link handler are shared by renderer and painter, the columns
   * come from logSettings, and search matches rows by commit key.
   */
  private GraphView createView(Composite parent) {
    RefResolver parser = new RefResolver();
    LogLinkHandler linkSupport = new LogLinkHandler(this, parser);
    this.textRenderer = new ItemTextRenderer(linkSupport);
    this.rowPainter = new LogGraphTable(this, this.refColors, this.drawerFactory, parent, linkSupport, parser);
    List registry = this.logSettings.createColumns(this.rowPainter);
    GraphRowList engine = new GraphRowList(registry, this.rowPainter);
    // the rows of a refreshed graph keep the commits selected, by their keys, as in the other graph views; no row is selected for none
    GraphView view = new RefSelectionHelper(parent, engine) {
      @Override
      protected Pair computeSelectionChange(@NotNull List items, ItemSelection selection, List selectedItems, @NotNull Set collapsedItems) {
        Pair change = super.computeSelectionChange(items, selection, selectedItems, collapsedItems);
        // When collapsedItems is empty the computed change is replaced by an empty set with false;
        // otherwise the base class result is kept.
        return collapsedItems.isEmpty() ? new Pair(Collections.emptySet(), false) : change;
      }
    };
    this.logSettings.attach(view, engine);
    this.logSettings.applySettings();
    SearchNavigator.create(view, new CommitKeyMatcher());
    return view;
  }

  /**
   * Instance access to collectBranches with the same arguments.
   */
  final List collectBranchRows(@NotNull CommitNode node, @NotNull CommitPredicate branchFilter, @NotNull CommitGraph selection, boolean showCurrentBranch) {
    return collectBranches(node, branchFilter, selection, showCurrentBranch);
  }

  /**
   * pickFromPending runs first because it may record or clear selectedKeys; pickByRules is
   * evaluated in any case, and a non-null pending result takes precedence.
   */
  @Nullable
  private Pair pickSelection(@NotNull List nodes, @NotNull Set selected, boolean wasUpdated, @NotNull List oldNodes, boolean useSingleSelection) {
    Pair enforced = this.pickFromPending(nodes, selected, wasUpdated, oldNodes, useSingleSelection);
    Pair auto = this.pickByRules(nodes, selected, wasUpdated, oldNodes, useSingleSelection);
    return enforced != null ? enforced : auto;
  }

  /**
   * Acts only with at most one selected row, no update and no single-selection mode; otherwise
   * null. If auto-selection is off and the selected row's key still appears in oldNodes, that row
   * is kept, or the first head row of oldNodes when head preservation is on and the selected row
   * is the head. Otherwise it picks a labelled or head row near the top of oldNodes, flagged true
   * only for a labelled row when the working tree is allowed.
   */
  @Nullable
  private Pair pickByRules(@NotNull List nodes, @NotNull Set selected, boolean wasUpdated, @NotNull List oldNodes, boolean useSingleSelection) {
    if (selected.size() < 2 && !wasUpdated && !useSingleSelection) {
      CommitNode current = selected.size() == 1 ? (CommitNode)selected.iterator().next() : null;
      if (!workingTreeAutoSelection.getValueSynchronized()) {
        if (current != null) {
          for (CommitNode node : (List<CommitNode>)oldNodes) {
            if (Objects.equals(current.getKey(), node.getKey())) {
              if (preserveHeadSelection.getValueSynchronized() && current.isHead()) {
                for (CommitNode workingTree : (List<CommitNode>)oldNodes) {
                  if (workingTree.isHead()) {
                    return new Pair(Collections.singleton(workingTree), false);
                  }
                }
              }

              return new Pair(Collections.singleton(node), false);
            }
          }
        }
      }

      // True when nodes show no conflict up to their head row but oldNodes did.
      boolean conflicts = !hasConflicts(nodes) && hasConflicts(oldNodes);
      boolean showConflicts;
      boolean allowWorkingTree;
      if (current == null || current.isHead()) {
        // hasLocalChanges is true only when a labelled row comes before the first head row in
        // nodes.
        boolean hasLocalChanges = false;
        for (CommitNode node : (List<CommitNode>)nodes) {
          if (node.isHead()) {
            break;
          }

          if (node.getLabelSource() != null) {
            hasLocalChanges = true;
            break;
          }
        }

        if (hasLocalChanges) {
          showConflicts = false;
          allowWorkingTree = false;
        } else {
          showConflicts = true;
          allowWorkingTree = true;
        }
      } else {
        // A selected row that is neither the head nor labelled keeps the selection unless
        // conflicts just disappeared.
        if (current.getLabelSource() == null && !conflicts) {
          return null;
        }

        showConflicts = true;
        allowWorkingTree = false;
      }

      // Prefer the first row whose label state matches showConflicts, scanning up to the current commit.
      CommitNode best = null;
      int bestPenalty = 2147483647;
      boolean bestMergeMode = false;
      for (CommitNode node : (List<CommitNode>)oldNodes) {
        boolean isWorkingTree = node.getLabelSource() != null;
        if (!isWorkingTree && !node.isHead()) {
          continue;
        }

        // Example: oldNodes starting with labelled row W and then head row H. With showConflicts
        // true, W gets penalty 0 and wins. With it false, W gets 1 and is taken first, then H gets
        // 0 and replaces it before the loop stops at the head. The strict comparison keeps the
        // earliest row among equal penalties.
        int penalty = showConflicts == isWorkingTree ? 0 : 1;
        if (penalty < bestPenalty) {
          best = node;
          bestPenalty = penalty;
          bestMergeMode = isWorkingTree && allowWorkingTree;
        }

        if (node.isHead()) {
          break;
        }
      }

      return best != null ? new Pair(Collections.singleton(best), bestMergeMode) : null;
    } else {
      return null;
    }
  }

  /**
   * With no update and single selection it records the keys of the selected rows and returns null.
   * With an update and no single selection it returns the oldNodes rows whose keys were recorded,
   * flagged true, and clears the record even when none match, which then gives null. The other two
   * combinations return null and leave the record alone.
   */
  @Nullable
  private Pair pickFromPending(@NotNull List nodes, @NotNull Set selected, boolean wasUpdated, @NotNull List oldNodes, boolean useSingleSelection) {
    // Stores the selected keys in single-selection mode and restores the matching rows afterwards.
    if (!wasUpdated && useSingleSelection) {
      this.selectedKeys = new HashSet<>();

      for (CommitNode node : (Set<CommitNode>)selected) {
        Sha1Digest key = (Sha1Digest)node.getKey();
        this.selectedKeys.add(key);
      }

      return null;
    } else if (wasUpdated && !useSingleSelection) {
      if (this.selectedKeys.isEmpty()) {
        return null;
      } else {
        Set movedSelected = new HashSet();

        for (CommitNode node : (List<CommitNode>)oldNodes) {
          if (this.selectedKeys.contains(node.getKey())) {
            movedSelected.add(node);
          }
        }

        this.selectedKeys = Collections.emptySet();
        return movedSelected.size() > 0 ? new Pair(movedSelected, true) : null;
      }
    } else {
      return null;
    }
  }

  /**
   * Calls each listener in the order it was added.
   */
  private void notifySelectionChanged() {
    for (Object rawListener : this.listeners) {
      RowSelectionListener listener = (RowSelectionListener)rawListener;
      listener.rowSelectionChanged();
    }

  }

  /**
   * The ellipsis is written unbold in the R.INFO style after the linked message, only when the
   * message has body text and the truncatedEllipsis property is on.
   */
  private static void writeMessageLine(@NotNull String message, boolean multiline, @NotNull IssueLinkResult issueLinkSupport, @NotNull RefResolver refParser, @NotNull StyledTextSink target) {
    LinkProcessor parser = refParser.resolve(issueLinkSupport);
    MessageLinks.linkify(message, parser, target);
    if (multiline && truncatedEllipsis.getValueSynchronized()) {
      target.setBold(false);
      target.setValue(UiStrings.ellipsis, R.INFO);
    }

  }

  // Looks for conflicts in the rows up to and including the current commit.
  private static boolean hasConflicts(List nodes) {
    // Checks each row including the head row and stops after the first head row; rows below it are
    // never examined, and an empty list gives false.
    for (CommitNode node : (List<CommitNode>)nodes) {
      ResetEntry labelSource = node.getLabelSource();
      if (labelSource != null && labelSource.getKind() == ResetMode.CONFLICTS) {
        return true;
      }

      if (node.isHead()) {
        break;
      }
    }

    return false;
  }

  // True if the full message has non-whitespace text beyond the short message.
  private static boolean hasBodyText(@NotNull Commit2 commit) {
    String message = commit.getMessage();
    String shortMessage = commit.getShortMessage();
    if (message.length() == shortMessage.length()) {
      return false;
    } else {
      // Scans only the characters past the short message's length, so a message of Fix plus two
      // line breaks with short message Fix gives false, while Fix, two line breaks and Details
      // gives true.
      for (int i = shortMessage.length(); i < message.length(); ++i) {
        if (!Character.isWhitespace(message.charAt(i))) {
          return true;
        }
      }

      return false;
    }
  }


}
