/*
 * Builds and drives the navigation table shown beside the blame view. Model events and
 * branch-selection changes call updateRows, which makes one CacheKey per session path, computes
 * log layouts on the executor when the log is visible, caches row lists per path, and then
 * rebuildView refills the table and restores the selection. Selections made in the table flow the
 * other way, into setBlameTarget and setLogTarget. The updateDepth counter keeps a change started
 * by one side from re-entering the other. createControl sets viewer and painter, which the other
 * methods use.
 */
package norterex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.function.Predicate;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NavigationPane {
    
    /**
     * Logs failures of the background reads of commit details.
     */
    private static final Logger2 positionKey = Log.getLogger ("deepgit.position");
    /**
     * Static and read once at class initialization, so it decides the id column for every pane
     * created afterwards.
     */
    private static final boolean showCommitId = new ShowCommitIdProperty ().getValueSynchronized();

    final BlameModel model;
    @NotNull final BranchSelectionModel log;
    private final ApplicationContext services;
    private final Executor executor;
    private final ShellScope errorSink;
    private final DateFormatFactory dateSource;
    /**
     * Row list per WorkflowPath: either the sorted log layout or the RefGraph listing for the
     * current branch filter. It is read by rebuildView.
     */
    private final Map layoutCache = new HashMap ();
    /**
     * Commit ids of positions already marked. Only a newly added id triggers a redraw. Cleared
     * when the blame generation changes.
     */
    private final Set knownKeys = new HashSet ();
    /**
     * Paths already seen by buildRows. The first sighting of a new path makes it the only expanded
     * one.
     */
    private final Set seenCommits = new HashSet ();
    /**
     * Paths whose rows are expanded in the table. A double-click on a header toggles its path.
     */
    private final Set selectedCommits = new HashSet ();
    final SessionRegistry graphModel;
    /**
     * Builders whose layout is already scheduled, so repeated events do not schedule them twice.
     * Keys are weak, and every access holds this map's lock.
     */
    private final WeakHashMap pendingLayouts = new WeakHashMap ();
    private final CursorManager viewSite;
    private GraphView viewer;
    private List commits;
    private WorkflowPath selectedCommit;
    @Nullable private Sha1Digest selectedHash;
    @Nullable private CheckoutParams selectedPosition;
    /**
     * Re-entrancy counter. While it is above zero, the table listener, the refresh half of
     * updateRows and syncPosition all return early.
     */
    private int updateDepth;
    /**
     * Last blame generation handled by resetIfChanged. It starts at 0, so a model still at
     * generation 0 causes no reset.
     */
    private int lastVersion;
    /**
     * Set when the selection should be taken over from the model. It stays set until
     * adoptSelection succeeds inside updateRows.
     */
    private boolean rebuildPending;
    private boolean logVisible;
    /**
     * Snapshot from the last rebuild. An equal snapshot lets rebuildView only move the selection
     * instead of replacing the rows.
     */
    private NavigationPaneState lastState;
    /**
     * Selection values as last applied to the table. rebuildView compares them with the selected
     * ones to decide whether anything needs to move.
     */
    @Nullable private Sha1Digest renderedHash;
    @Nullable private CheckoutParams renderedPosition;
    /**
     * Read by the tooltip provider to decide whether to show the in-progress note.
     */
    boolean active;
    ItemTextRenderer painter;
    private GraphLinkMenu contextMenu;

    public NavigationPane (
            @NotNull final BlameModel model,
            @NotNull final BranchSelectionModel log,
            @NotNull final ApplicationContext target,
            @NotNull final EventRouter eventRouter,
            @NotNull final CursorManager viewSite,
            @NotNull final ShellScope errorSink) {

        this.model = model;
        this.log = log;
        this.services = target;
        this.executor = target.getExecutor();
        this.errorSink = errorSink;
        this.graphModel = model.getBlameSource();
        this.dateSource = target.getDateFormatFactory();

        // The order matters here. resetIfChanged may set rebuildPending, updateRows then consumes
        // it through adoptSelection, and syncPosition finally applies the new line position.
        eventRouter.register (
            set -> {
                resetIfChanged (model);
                updateRows (model, true);
                syncPosition (model);
            },
            new String[] {"blame-position-changed"}
        );
        eventRouter.register (
                set -> {
                    // Visibility is cached because buildRows, updateRows and rebuildView all
                    // branch on it.
                    logVisible = model.isLogVisible();
                    updateRows (model, true);
                },
            new String[] {"model-log-visible-changed"}
        );
        // Structural changes refresh the rows without scrolling the selection into view.
        eventRouter.register (
            set -> updateRows (model, false),
            new String[] {"blame-structure-refined", "blame-graph-changed"}
        );
        // A branch selection changes what cache.list returns for each path.
        log.addListener (selection -> updateRows (model, false));
        this.viewSite = viewSite;
    }

    public Control createControl (@NotNull final Composite parent) {
        final RefPairProvider selection = item -> ((CommitGraphNode)item).getChildren2();
        final CommentProvider2 details = item -> null;
        final ThemeColorProvider colors = new ThemeColorProvider (parent.getDisplay());
        final GraphColorProvider graph = new GraphColorProvider (new GraphRefColors (colors), colors);
        final BlameGraphStyle graphStyle = new BlameGraphStyle (graph, colors);
        final List columns = new ArrayList();
        final CommitTooltipProvider tooltipProvider = new CommitTooltipProvider (this);
        painter = new ItemTextRenderer (tooltipProvider);
        // The column order is: the optional id column, then this painter, then the person column
        // and the date column.
        final RowPainter paint = new CommitRowRenderer (this, graph, DrawerFactory.createFactory (false), graphStyle, tooltipProvider);

        if (showCommitId) {
            columns.add (new LabelColumn (this));
        }

        columns.add (paint);
        columns.add (new GroupColumn (this));
        columns.add (new AuthorDateColumn (this, dateSource));
        final GraphRowList source = new GraphRowList (columns, paint);

        final BorderedPanel panel = BorderedPanel.withBorder (parent);

        viewer = new RefSelectionHelper (panel.getBorderComposite(), new RowPaintAdapter (this, source));
        paint.configure (selection, details, viewer.getTableControl());
        // Pushes focus changes into the model. The updateDepth guard ignores focus moves made by
        // updateRows or rebuildView themselves.
        viewer.addModelListener (() -> {
            if (updateDepth > 0) {
                return;
            }

            updateDepth++;

            try {
                final GraphItem item = (GraphItem) viewer.getFocusedItem();
                if (item instanceof CommitGraphNode) {
                    final CommitGraphNode node = (CommitGraphNode) item;
                    final WorkflowPath path = node.getOwner();
                    final Sha1Digest hash = node.getCommitId();
                    selectedHash = hash;
                    selectedCommit = path;

                    // Entries carry a concrete position. It is marked and becomes the new blame
                    // target.
                    if (node instanceof LogCommitEntry) {
                        final LogCommitEntry child = (LogCommitEntry) node;
                        final CheckoutParams position = child.getRefs();
                        markPosition (position);
                        model.setBlameTarget (new AnchoredRef (path, position), null, true, false);
                        selectedPosition = position;
                    }

                    // Plain nodes change the position only when they have details; otherwise the
                    // previous position is kept.
                    if (node instanceof LogCommitNode) {
                        final LogCommitNode node1 = (LogCommitNode) node;
                        final CheckoutParams position = node1.getDetails();
                        if (position != null) {
                            selectedPosition = position;
                        }
                    }

                    // Every commit row, including entries, also moves the log target to its task
                    // and commit.
                    model.setLogTarget (new BlameTarget (path.getTask(), hash, model.getLineSelection().getSource()));
                } else if (item instanceof ValueWrapper) {
                    final ValueWrapper value = (ValueWrapper) item;

                    final WorkflowPath path = value.getNonNullValue();
                    final Pair pair = graphModel.getSession (path);
                    final BlameBuilder blame = pair != null ? (BlameBuilder) pair.first : null;

                    if (blame != null) {
                        final BlameNode tree = blame.getPosition (blame.getRootPosition().getRef());
                        final RepositoryRef model = tree != null ? tree.getModel() : null;
                        if (model != null) {
                            this.model.setBlameTarget (new AnchoredRef (path, model.getKey()), null, true, false);
                        }
                    }

                    selectedHash = null;
                    selectedPosition = null;
                    selectedCommit = path;
                }

                // Making the rendered values equal to the selected ones lets the next rebuildView
                // with an unchanged state return early, instead of moving focus back.
                renderedPosition = selectedPosition;
                renderedHash = selectedHash;
                rebuildPending = false;
            } finally {
                updateDepth--;
            }
        });
        // A double-click on a header expands or collapses that path's rows and rebuilds the table
        // with reveal set.
        viewer.setDoubleClickHandler ((DoubleClickListener) (item, x, y) -> {
            if (item instanceof ValueWrapper) {
                final WorkflowPath path = ((ValueWrapper) item).getNonNullValue();
                if (selectedCommits.contains (path)) {
                    selectedCommits.remove (path);
                } else {
                    selectedCommits.add (path);
                }

                rebuildView (true);
            }
        });
        // For example, with visible rows 150 to 170, rows 50 to 270 are scanned, clamped to the
        // list bounds. Only LogCommitNode rows whose title is still null are collected.
        viewer.addVisibleRangeListener ((VisibleRangeListener) (first, last) -> {
            final List items = viewer.getItems();
            final List nodes = new ArrayList();
            // load details for rows near the visible range
            for (int i = Math.max (0, first - 100); i <= Math.min (items.size() - 1, last + 100); i++) {
                final GraphItem item = (GraphItem) items.get (i);
                if (!(item instanceof CommitGraphNode)) {
                    continue;
                }

                if (item instanceof LogCommitNode) {
                    LogCommitNode node = (LogCommitNode) item;
                    if (node.getTitle() == null) {
                        nodes.add (node);
                    }
                }
            }

            if (nodes.isEmpty()) {
                return;
            }

            // Commit details are read off the UI thread. On a GitException the error is logged and
            // reported, and whatever was read before the failure is still applied.
            executor.execute (() -> {
                final Map next = new HashMap();
                // Both the line selection and its commit must be non-null here; otherwise
                // requireNotNull fails inside the task.
                FilePath location = Assertions.requireNotNull ((Assertions.requireNotNull (model.getLineSelection())).getCommit());
                final TreeChecker checker = services.createChecker (location.getRootPath(), errorSink);

                try (final FileSession session = new FileSession (location, services, checker)) {
                    final FileContent bundle = session.getContent();

                    for (LogCommitNode node : (List<LogCommitNode>) nodes) {
                        next.put (node, bundle.readCommit (node.getCommitId()));
                    }
                } catch (GitException e) {
                    positionKey.error (e.getMessage(), e);
                    ExceptionReporter.report (e, false, errorSink);
                }

                // Updates are applied on the UI thread, and then the table is redrawn so the
                // loading text is replaced.
                DisplayManager.syncExec (() -> {
                    for (LogCommitNode each : (Set<LogCommitNode>) next.keySet()) {
                        each.update ((Commit2) next.get (each));
                    }

                    viewer.redrawTable();
                }, parent);
            });
        });

        // Only LogCommitEntry rows can match a search. A row matches on its full hex id, its
        // title, the person's name or email, or any part of a ref label.
        final SearchNavigator search = SearchNavigator.create (viewer, (item, filter) -> {
            if (!(item instanceof LogCommitEntry)) {
                return false;
            }

            final CommitGraphNode node = (CommitGraphNode) item;

            String text = node.getTitle();
            PersonIdent2 author = node.getNodeType();
            String authorName = author != null ? author.getName() : null;
            String authorAddress = author != null ? author.getEmail() : null;
            if (filter.test (node.getCommitId().toHexString()) ||
                text != null && filter.test (text) ||
                authorName != null && filter.test (authorName) ||
                authorAddress != null && filter.test (authorAddress)) {
                return true;
            }

            for (GraphRefLabel name : (List<GraphRefLabel>) node.getParents2()) {
                if (matchesFilter (name, filter)) {
                    return true;
                }
            }

            return false;
        });

        // Search starts disabled. configureMode enables it for the current view kind and runs
        // again on every view change.
        search.setEnabled (false);
        configureMode (search);
        model.getEvents().register (set -> configureMode (search), new String[] {"model-view-changed"});
        // Link hits are probed at the given x and at the vertical middle of a row; a row height of
        // 20 probes y = 10.
        contextMenu = GraphLinkMenu.create (viewer, new NavigationPaneLinkAction (this), painter, viewSite, LinkSelectionModel.createDefault(), (view, x, plan, host, layout, link, hit) -> {
            final int lineHeight = layout.getRowHeight();
            final Object anchor = host.getLinkAt (view, new Point (x, lineHeight / 2));
            return anchor;
        });

        // The content composite, not the border composite, is both registered with viewSite and
        // returned.
        final Composite content = panel.getContentComposite();
        viewSite.addControl (content);
        return content;
    }

    public boolean hasFocus() {
        return viewer.getTableControl().isFocusControl();
    }

    /**
     * True while the navigation cannot be seen: its control is hidden or its window is minimized.
     * Layout switches are then made without animation.
     */
    public boolean isCollapsed() {
        final Control control = viewer.getTableControl();
        return !control.isVisible() || control.getShell().getMinimized();
    }

    /**
     * The table is redrawn only when the flag actually changes.
     */
    public void setActive (final boolean active) {
        if (this.active == active) {
            return;
        }

        this.active = active;
        viewer.redrawTable();
    }

    /**
     * The menu delegate builds its items each time from the focused row. Entries get the
     * contributor's items for their refs.
     */
    public void fillContextMenu (@NotNull final FileRevisionMenuContributor contributor) {
        contextMenu.setDelegate (new DefaultMenuProvider (menu -> {
            final GraphItem item = (GraphItem) viewer.getFocusedItem();
            if (item instanceof LogCommitEntry) {
                final LogCommitEntry node = (LogCommitEntry) item;
                contributor.fillMenu (menu, node.getRefs());
            }

            // Every commit row gets the two copy actions after a separator, including entries.
            if (item instanceof CommitGraphNode) {
                final CommitGraphNode node = (CommitGraphNode) item;
                menu.addSeparator();
                menu.add (new CopyNavigationCommitMessageAction (this, "Copy Message", node));
                menu.add (new CopyNavigationCommitIdAction (this, "Copy ID", node));
            }
        }));
    }

    public void dispose() {
        painter.dispose();
    }

    /**
     * Search works only in the blame and blameOrigin view kinds. reselect runs after every mode
     * change.
     */
    private void configureMode (final SearchNavigator search) {
        final BlameViewKind t = model.getViewKind();
        search.setEnabled (t == BlameViewKind.blame || t == BlameViewKind.blameOrigin);
        search.reselect();
    }

    /**
     * A null label never matches.
     */
    private boolean matchesFilter (@Nullable final GraphRefLabel name, @NotNull final Predicate predicate) {
        if (name == null) {
            return false;
        }

        // Each slash-separated part is tested on its own: origin/feature/x is tested as origin,
        // feature and x.
        for (String element : StringUtils.tokenize (name.getShortName(), "/")) {
            if (predicate.test (element)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Nothing is reset while the blame generation is unchanged.
     */
    private void resetIfChanged (final BlameModel model) {
        final int version = model.getBlameGeneration();
        if (version == lastVersion) {
            return;
        }

        // A new generation drops the marked positions, the seen paths and the expanded paths, and
        // asks updateRows to take over the model's selection.
        knownKeys.clear();
        seenCommits.clear();
        selectedCommits.clear();
        lastVersion = version;
        rebuildPending = true;
    }

    /**
     * Lists the session paths in sorted order and returns one CacheKey per path, holding the path,
     * its RefGraph and its LogBuilder.
     */
    private List buildRows() {
        commits = sortedCommits (graphModel);
        for (WorkflowPath commit : (List<WorkflowPath>) commits) {
            // A newly seen path collapses every other path. If paths A and B are both new in one
            // call, only B ends up expanded.
            if (seenCommits.add (commit)) {
                selectedCommits.clear();
                selectedCommits.add (commit);
            }
        }

        final List next = new ArrayList();
        for (WorkflowPath commit : (List<WorkflowPath>) commits) {
            // A path without a session gets a null RefGraph, and updateRows later skips it.
            final Pair pair = graphModel.getSession (commit);
            final RefGraph cache = pair != null ? (RefGraph) pair.second : null;
            final LogBuilder builder = graphModel.getLogBuilder (commit.getTask());
            next.add (new CacheKey (commit, cache, builder));
        }

        return next;
    }

    /**
     * Does nothing until a blame target exists.
     */
    private void updateRows (final BlameModel model, final boolean reveal) {
        if (model.getBlameTarget() == null) {
            return;
        }

        List keys = buildRows();
        // With the log visible, builders that still lack sorted models are laid out first. This
        // call then returns, and the progress callback calls updateRows again, which finds the
        // models ready.
        if (logVisible) {
            synchronized (pendingLayouts) {
                final List builders = new ArrayList();
                for (CacheKey key : (List<CacheKey>) keys) {
                    LogBuilder builder = (LogBuilder) key.third;
                    // Builders already scheduled are skipped. If all of them are pending, the
                    // method falls through and uses the RefGraph listing for now.
                    if (builder != null &&
                        builder.getSortedModels() == null &&
                        !pendingLayouts.containsKey (builder)) {
                        builders.add (builder);
                        pendingLayouts.put (builder, builder);
                    }
                }

                if (builders.size() > 0) {
                    ProgressDialog.show ((handler, tokens) -> {
                        for (LogBuilder builder : (List<LogBuilder>) builders) {
                            builder.computeSortedModels();
                        }

                        return progress -> updateRows (model, reveal);
                    }, executor, "Layouting Graph", false, false, errorSink);
                    return;
                }
            }
        }

        // Skipped while a table-driven change is in progress, so the selection is not rebuilt
        // underneath it.
        if (updateDepth > 0) {
            return;
        }

        updateDepth++;
        try {
            for (CacheKey key : (List<CacheKey>) keys) {
                final WorkflowPath commit = (WorkflowPath) Assertions.requireNotNull (key.first);
                final RefGraph cache = (RefGraph) key.second;
                if (cache == null) {
                    continue;
                }

                final LogBuilder builder = (LogBuilder) key.third;
                final List struct = (List) layoutCache.get (commit);
                // Sorted log models take precedence over the branch-filtered RefGraph listing. The
                // cache entry is replaced only when it is a different list.
                final List rows = logVisible && builder != null ? builder.getSortedModels() : null;
                if (rows != null) {
                    if (struct != rows) {
                        layoutCache.put (commit, rows);
                    }
                } else {
                    final List entries = cache.list (log.getSelected(), log.isEnabled());
                    layoutCache.put (commit, entries);
                }
            }

            // rebuildPending is cleared only once adoptSelection actually takes over the model's
            // selection; otherwise a later call tries again.
            if (rebuildPending) {
                rebuildPending = !adoptSelection (model);
            }

            rebuildView (reveal);
        } finally {
            updateDepth--;
        }
    }

    /**
     * Refills the table, or only moves the selection, and then records what was applied. It does
     * nothing before buildRows has run or after the table is disposed.
     */
    private void rebuildView (final boolean reveal) {
        if (commits == null || viewer.isDisposed()) {
            return;
        }

        final NavigationPaneState state = new NavigationPaneState (layoutCache, selectedCommits);
        ValueWrapper path = null;
        LogCommitNode revision = null;
        LogCommitEntry entry = null;
        boolean clearSelection = true;
        // When the row data and the expanded set are unchanged, the rows are kept. If the
        // selection also matches what was rendered, nothing happens.
        if (lastState != null && NavigationPaneState.sameState (lastState, state)) {
            if (Objects.equals (renderedHash, selectedHash) &&
                Objects.equals (renderedPosition, selectedPosition)) {
                return;
            }

            // The existing items are searched for the header, the entry and the node that match
            // the selected path, position and hash.
            for (GraphItem graphItem : (List<GraphItem>) viewer.getItems()) {
                if (graphItem instanceof ValueWrapper) {
                    final ValueWrapper current = (ValueWrapper) graphItem;
                    if (Objects.equals (current.getNonNullValue(), selectedCommit)) {
                        // Headers exist only while the log is hidden, so with the log visible no
                        // header is selected.
                        path = !logVisible ? current : null;
                    }
                } else if (graphItem instanceof LogCommitEntry) {
                    if (Objects.equals (((LogCommitEntry) graphItem).getRefs(), selectedPosition)) {
                        entry = (LogCommitEntry) graphItem;
                    }
                } else if (graphItem instanceof LogCommitNode) {
                    if (Objects.equals (((LogCommitNode) graphItem).getCommitId(), selectedHash)) {
                        revision = (LogCommitNode) graphItem;
                    }
                }
            }
        } else {
            // Full rebuild: a header per path when the log is hidden, followed by the cached rows
            // of each expanded path.
            final List next = new ArrayList();
            for (WorkflowPath commit : (List<WorkflowPath>) commits) {
                final ValueWrapper value = new ValueWrapper (commit);
                if (!logVisible) {
                    next.add (value);
                    if (Objects.equals (commit, selectedCommit)) {
                        path = value;
                    }
                }

                // Collapsed paths contribute only their header.
                if (!selectedCommits.contains (commit)) {
                    continue;
                }

                final List rows = (List) layoutCache.get (commit);
                if (rows == null) {
                    continue;
                }

                for (CommitGraphNode node : (List<CommitGraphNode>) rows) {
                    next.add (node);

                    if (node instanceof LogCommitEntry && Objects.equals (((LogCommitEntry) node).getRefs(), selectedPosition)) {
                        entry = (LogCommitEntry) node;
                    }

                    if (node instanceof LogCommitNode && Objects.equals (node.getCommitId(), selectedHash)) {
                        revision = (LogCommitNode) node;
                    }
                }
            }

            // When the table had no commit rows before, the first commit row is selected without
            // revealing, and that selection is not cleared below.
            List prev = extractRevisions (viewer.getItems());
            final boolean wasEmpty = prev.isEmpty();
            viewer.setSelection (next, false, null);
            if (wasEmpty) {
                prev = extractRevisions (next);
                if (prev.size() > 0) {
                    viewer.setSelectedItems (false, new GraphItem[] {(GraphItem) prev.getFirst()});
                    clearSelection = false;
                }
            }
        }

        // Selection priority is the matching entry, then the matching node, then the header. With
        // none of them, the selection is cleared unless the first-fill case above applies.
        if (entry != null) {
            viewer.setSelectedItems (reveal, new GraphItem[] {entry});
            // Taking the entry's commit id keeps the hash consistent with the chosen position.
            selectedHash = entry.getCommitId();
        } else if (revision != null) {
            viewer.setSelectedItems (reveal, new GraphItem[] {revision});
        } else if (path != null) {
            viewer.setSelectedItems (reveal, new GraphItem[] {path});
        } else if (clearSelection) {
            viewer.setSelectedItems (reveal, new GraphItem[0]);
        }

        // The position is read back from whatever ended up focused, so it matches the table.
        final GraphItem item = (GraphItem) viewer.getFocusedItem();
        if (item instanceof LogCommitEntry) {
            selectedPosition = ((LogCommitEntry) item).getRefs();
        }

        // The state and selection are recorded so an identical next call returns early.
        lastState = state;
        renderedHash = selectedHash;
        renderedPosition = selectedPosition;
    }

    /**
     * Applies the model's line position to the table unless a table-driven change is in progress.
     */
    private void syncPosition (final BlameModel model) {
        if (updateDepth > 0) {
            return;
        }

        updateDepth++;
        try {
            final CheckoutParams position = model.getLineSelection().getPath();
            // With no position yet, the takeover is deferred to the next updateRows.
            if (position == null) {
                rebuildPending = true;
                return;
            }

            markPosition (position);
            // When the selection is taken over, the table is rebuilt with reveal at once;
            // otherwise updateRows retries later through rebuildPending.
            boolean noVisible = adoptSelection (model);
            rebuildPending = !noVisible;
            if (noVisible) {
                rebuildView (true);
            }
        } finally {
            updateDepth--;
        }
    }

    /**
     * Only the first marking of a commit id triggers a redraw.
     */
    private void markPosition (final CheckoutParams position) {
        if (knownKeys.add (position.getCommitId())) {
            viewer.redrawTable();
        }
    }

    /**
     * Takes the model's loaded target and line position as the pane's selection and expands only
     * the target path. It returns true only when it did so.
     */
    private boolean adoptSelection (@NotNull final BlameModel model) {
        // Nothing is adopted unless the revision index equals the change count.
        if (model.getRevisionIndex() != model.getChangeCount()) {
            return false;
        }

        final AnchoredRef blameTarget = model.getLoadedTarget();
        if (blameTarget == null) {
            return false;
        }

        CommitKey lineSelection = model.getLineSelection();
        final GraphItem currentItem = (GraphItem) viewer.getFocusedItem();
        WorkflowPath target = blameTarget.getAnchor();
        CheckoutParams targetPosition = target.getTarget();
        CheckoutParams logPosition = lineSelection.getPath();
        // The takeover happens only when a line position exists and the focused item does not
        // already show it, meaning it is neither a header with the same target position nor an
        // entry with the same refs.
        if (logPosition != null && (!(currentItem instanceof ValueWrapper) || !Objects.equals (targetPosition, ((ValueWrapper)currentItem).getNonNullValue().getTarget())) &&
            (!(currentItem instanceof LogCommitEntry) || !Objects.equals (logPosition, ((LogCommitEntry)currentItem).getRefs()))) {
            selectedCommit = target;
            selectedHash = logPosition.getCommitId();
            selectedPosition = logPosition;
            selectedCommits.clear();
            selectedCommits.add (target);
            return true;
        }

        return false;
    }

    /**
     * Keeps only the commit rows, in their original order, dropping headers.
     */
    private static List extractRevisions (final List source) {
        final List next = new ArrayList();
        for (GraphItem item : (List<GraphItem>) source) {
            final GraphItem graphItem = (item);
            if (graphItem instanceof CommitGraphNode) {
                next.add ((CommitGraphNode) graphItem);
            }
        }

        return next;
    }

    /**
     * Orders paths by depth, then by the file path using the hierarchy comparator, and finally by
     * hex commit id, so the order is stable across rebuilds.
     */
    private static List sortedCommits (@NotNull final SessionRegistry source) {
        return CollectionUtils.sortedCopy (source.getKeys(), (Comparator<WorkflowPath>) (left, right) -> {
            // Shallower paths come first: depth 1 sorts before depth 2, regardless of the file
            // path.
            int dv = Integer.compare (left.getDepth(), right.getDepth());
            if (dv != 0) {
                return dv;
            }

            final CheckoutParams ltarget = left.getTarget();
            final CheckoutParams rtarget = right.getTarget();
            final int lpv = FsPathComparator.hierarchy.compare (ltarget.getPath(), rtarget.getPath());
            if (lpv != 0) {
                return lpv;
            }

            return ltarget.getCommitId().toHexString().compareTo (rtarget.getCommitId().toHexString());
        });
    }

}
