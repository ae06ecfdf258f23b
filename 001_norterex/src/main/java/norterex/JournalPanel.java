package norterex;

import com.miratra.norterex.ActionIds;

import java.nio.file.Path;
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

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JournalPanel implements ContextListener, RewriteCallback {
  private static final Logger2 LOG = Log.getLogger("norterex.journal");

  private static final int maxAheadCommitsDefault = new MaxAheadCommitsProp().getValue();
  private static final int maxBehindCommitsDefault = new MaxBehindCommitsProp().getValue();
  private static final int maxAuxiliaryCommitsDefault = new MaxAuxiliaryCommitsProp().getValue();
  private static final int maxCommonCommitsDefault = new MaxCommonCommitsProp().getValue();

  final JournalView view;

  private final CommandContext eventBus;
  private final IgnoreFactory settings;
  private final RepositorySettingsFactory repositoryStates;
  final Preferences preferences;
  final ShellScope graphContext;
  private final ListModelBase actionContext = new ListModelBase();
  final RefColorScheme auxRefOption;
  final RefResolver imageCache;
  final AuthorColumn popupHandler;
  private final MoveSquashCommitAction graphLoader;
  final CursorManager changeListener;
  final GraphStyle gridModel;
  final SymbolFactory hintFactory;
  private final TinyPopup messageBar = new TinyPopup();
  private final ChangedKeysListener settingsListener;
  @NotNull
  private final ChangeRegistry eventRegistry;

  PaintableImage statusBar;

  int aheadLimit;
  int behindLimit;
  int auxiliaryLimit;
  int commonLimit;

  @Nullable
  private RefTarget lastState;
  @Nullable
  private BranchState2 displayedRange;
  BranchNode3 repository;

  List commits = Collections.emptyList();

  GraphView graph;

  private Set lastStates = new HashSet<>();
  private FsPath lastStatus = FsPath.ROOT;
  private boolean loaded;
  @Nullable
  private Sha1Digest pendingSelection;
  @Nullable
  Sha1Digest currentSelection;

  ItemTextRenderer subscription;

  public JournalPanel(@NotNull JournalView view, @NotNull DateFormatFactory dateFormats, @NotNull CommandContext eventBus, @NotNull IgnoreFactory settings, @NotNull GlobalStashSettingsProvider stashSettings, @NotNull RepositorySettingsFactory repositorySettingsFactory,
      ThemeColorProvider colors, ChangeRegistry changeRegistry, @NotNull Preferences preferences, @NotNull CursorManager changeListener, @NotNull GravatarCache gravatarCache, @NotNull ShellScope shellScope) {
    this(view, dateFormats, eventBus, settings, stashSettings, repositorySettingsFactory, changeRegistry, preferences, changeListener, shellScope, new RefColorScheme(colors), colors, gravatarCache);
  }

  private JournalPanel(@NotNull JournalView view, @NotNull DateFormatFactory dateFormats, @NotNull CommandContext eventBus, @NotNull IgnoreFactory settings, @NotNull GlobalStashSettingsProvider stashSettings, @NotNull RepositorySettingsFactory repositorySettingsFactory,
      ChangeRegistry changeRegistry, @NotNull Preferences preferences, @NotNull CursorManager changeListener, @NotNull ShellScope graphContext, RefColorScheme auxRefOption, @NotNull ThemeColorProvider colors, GravatarCache gravatarCache) {
    eventRegistry = changeRegistry;
    gridModel = new GraphRowStyler(auxRefOption, colors);
    hintFactory = new LaneTypeResolver();
    this.changeListener = changeListener;
    this.view = view;
    this.eventBus = eventBus;
    this.settings = settings;
    this.repositoryStates = repositorySettingsFactory;
    this.preferences = preferences;
    this.graphContext = graphContext;
    this.auxRefOption = auxRefOption;
    imageCache = new RefResolver();
    popupHandler = new AuthorColumn(dateFormats, "journal", preferences, gravatarCache);
    graphLoader = new MoveSquashCommitAction(stashSettings, this, settings, ChangeFilter2.defaultFilter);

    settingsListener = set -> {
      view.setRange(null);
    };

    changeRegistry.register("settings.preferences.modifyHistory", settingsListener);

    resetLimits();
  }

  @Override
  public String getCommandId() {
    return "Journal";
  }

  @Override
  public void onRewritten(@NotNull RepoPaths paths, @Nullable Sha1Digest commitId) {
    DisplayManager.checkNotSwtThread();
    DisplayManager.syncExec(() -> {
      updateProjectState(commitId, false);
    }, graph);
    ChangeDetector.markChanged(paths.getRootPath());
    WorkingCopyUtils.refresh();
  }

  @Override
  public void contextChanged() {
    updateProjectState((Sha1Digest) null, false);
  }

  public void loadCommitRange(@NotNull GraphCommit commit, @NotNull GraphCommit targetCommit, boolean squash, boolean after, @NotNull OperationSource operationSource) {
    graphLoader.moveAndSquash(commit, targetCommit, squash, after, true, operationSource, eventBus, graphContext);
  }

  public boolean isEnabled() {
    return true;
  }

  public void attach(@NotNull BranchNode3 branchNode) {
    Assertions.assertTrue(this.repository == null);
    this.repository = branchNode;
    branchNode.addListener(this);
  }

  public CommitSelection5 getSelection(boolean ignoreRange) {
    List list = getSelectedCommits();
    if (!ignoreRange && this.displayedRange != null) {
      return CommitSelection5.ofMatching(list, this.displayedRange);
    }
    return CommitSelection5.of(list);
  }

  public void populateMenu(ActionRegistry actions) {
    Action logAction = actions.getAction(ActionIds.log);
    JournalCheckoutAction checkoutAction = (JournalCheckoutAction) actions.getAction(ActionIds.checkout);
    this.graph.setActivationAction(new JournalDoubleClickAction(this, checkoutAction, logAction));
  }

  @NotNull
  public GraphView getGraph() {
    GraphView graph = this.graph;
    return graph;
  }

  public void addNode(MenuFiller menuFiller) {
    this.graph.setContextMenu(new DefaultMenuProvider(menuFiller));
  }

  public void addMenuItems(@NotNull Collection collection) {
    Iterator iterator = collection.iterator();

    while (iterator.hasNext()) {
      Action action = (Action) iterator.next();
      this.graph.bindAction(action);
    }

  }

  public FocusGroupPanel createActionFor(@NotNull String title, @NotNull FocusGroup focusGroup) {
    return new JournalFocusGroupPanel(this, title, "Journal", focusGroup);
  }

  /**
   * Builds the graph of the journal: the commit column with the author and date columns of the
   * popup handler beside it. The commit column draws the lanes with the panel's style and symbols,
   * the message after the ref labels, and the commit's description as tooltip.
   */
  @NotNull
  Control createView(@NotNull Composite parent) {
    this.subscription = new ItemTextRenderer(new TextItemHost() {
      @Override
      public void collectText(@NotNull Object obj, boolean selected, @NotNull StyledTextSink sink) {
        drawCommit((GraphCommit) obj, sink);
      }

      @Override
      public boolean isMirrored() {
        return false;
      }
    });
    RowPainter painter = new RowPainter(this.hintFactory, DrawerFactory.createFactory(false)) {
      @Override
      protected void drawNode(AbstractCommitNode node, int x, int y, int width, int rowHeight, org.eclipse.swt.graphics.GC gc, org.eclipse.swt.graphics.Color background,
          org.eclipse.swt.graphics.Color foreground, org.eclipse.swt.widgets.Display display, RefSpanDecoration decoration, GraphModel model, org.eclipse.swt.widgets.Event event) {
        gc.setForeground(foreground);
        subscription.paintItem(node, x, y, width, true, event);
      }

      @Override
      @NotNull
      protected GraphStyle createColorProvider() {
        return gridModel;
      }

      @Override
      protected void dispatchClick(@NotNull GraphItem item, int x, @NotNull StyledTextSink sink, BooleanFlag invalidLinks) {
        fillTooltip((GraphCommit) item, x, sink);
      }

      @Override
      public void appendText(GraphItem row, StringBuilder builder) {
        StyledTextBuilder text = new StyledTextBuilder();
        drawCommit((GraphCommit) row, text);
        builder.append(text.getText());
      }
    };
    List columns = this.popupHandler.createColumns(painter);
    GraphRowList rows = new GraphRowList(columns, painter);
    this.graph = new RefSelectionHelper(parent, rows);
    // The journal shows no ref labels or comments; the painter measures against the table.
    painter.configure(RefPairProvider.none(), CommentProvider2.none(), this.graph.getTableControl());
    this.popupHandler.attach(this.graph, rows);
    this.popupHandler.applySettings();
    this.installMouseHandlers(this.graph);
    return this.graph.getComposite();
  }

  public void addComponent(@NotNull ChangeObserver observer) {
    this.graph.addModelListener(observer);
  }

  public void dispose() {
    this.subscription.dispose();
    this.eventRegistry.unregister(this.settingsListener);
  }

  // Repository key and commit id, separated by a NUL character.
  @NotNull
  private String getCommitKey(@NotNull GraphCommit commit) {
    String key = commit.getRepository().getRootPath() + "\u0000" + commit.getCommitId().toHexString();

    return key;
  }

  @Nullable
  private List loadCommits() {
    DisplayManager.checkSwtThread();
    ScopedRepo repo = this.repository.getScopedRepo();
    SnapshotData snapshot = repo != null ? SnapshotData.fromNode(repo) : null;
    if (snapshot == null) {
      synchronized (this) {
        this.commits = Collections.emptyList();
        this.lastState = null;
      }

      return null;
    } else {
      TrackingGraph trackingGraph = snapshot.getSummary();

      synchronized (this) {
        this.commits = new ArrayList<>();
        if (trackingGraph == null) {
          this.actionContext.fireChanged();
          return null;
        }

        for (CommitRef3 ref : trackingGraph.getKnownCommits()) {
          if (ref.isBranch()) {
            this.commits.add(ref);
          } else if (ref.hasRemote() && !ref.isRemoteHead()) {
            this.commits.add(ref);
          }
        }

        this.commits.remove(trackingGraph.getUpstreamRef());
        this.commits.remove(trackingGraph.getRemoteRef());
        this.commits.sort(RefNameComparator.INSTANCE);
        this.actionContext.fireChanged();
      }

      RefTarget target = RefTarget.of(repo, trackingGraph.getUpstreamRef());

      ReachabilityMode mode;
      if (isShowIncomingCommits()) {
        if (isShowBehindCommits()) {
          mode = ReachabilityMode.ALL;
        } else {
          mode = ReachabilityMode.INCOMING;
        }
      } else {
        mode = ReachabilityMode.NONE;
      }

      if (!Objects.equals(this.lastState, target)) {
        this.lastState = target;
        this.resetLimits();
      }

      this.popupHandler.applySettings();
      this.displayedRange = trackingGraph.getLocationRef();
      boolean refMatches = ChangeFilter2.defaultFilter.matchesRef(repo.getHead(), repo.getCredentials(), repo.getConfig());
      boolean settingsEnabled = this.settings.create(refMatches).isModifyAllowed();
      return GraphLayout.layout(trackingGraph, target, this.aheadLimit, this.behindLimit, this.auxiliaryLimit, this.commonLimit, settingsEnabled, mode, this.isShowCommonCommits());
    }
  }

  @NotNull
  private Set collectRepoStates() {
    Set states = new HashSet<>();
    Iterator iterator = repository.getRepositories().iterator();

    while (iterator.hasNext()) {
      ScopedRepo repo = (ScopedRepo) iterator.next();
      SnapshotData snapshot = SnapshotData.fromNode(repo);
      long revision = snapshot != null ? snapshot.getRevision() : 0L;
      states.add(new Pair(repo.getRootPath(), revision));
    }

    return states;
  }

  @NotNull
  private FsPath getMode() {
    RootVcsNode rootNode = repository.getCurrentRoot();
    FsPath path = rootNode != null ? rootNode.getPath() : FsPath.ROOT;
    return path;
  }

  @Nullable
  Control createOptionsMenu(@NotNull Composite composite) {
    PanelBuilder panelBuilder = PanelBuilder.ofComposite(composite);

    Action rewrittenBehindAction = new ShowRewrittenBehindCommitsAction(this, "  Show Rewritten Behind Commits");
    rewrittenBehindAction.setSelectable(true);
    rewrittenBehindAction.setSelected(this.isShowBehindCommits());
    rewrittenBehindAction.setEnabled(this.isShowIncomingCommits());
    Action incomingAction = new ShowIncomingCommitsAction(this, "Show Incoming Commits", rewrittenBehindAction);
    incomingAction.setSelectable(true);
    incomingAction.setSelected(this.isShowIncomingCommits());
    Action auxColorAction = new UseAuxColorAction(this, "Use Special Color for Auxiliary Branch");
    auxColorAction.setSelectable(true);
    boolean auxOwnColor = this.preferences.getBoolean("journal.graph.showAuxRefWithOwnColor", false);
    this.auxRefOption.setHighlightAuxiliary(auxOwnColor);
    auxColorAction.setSelected(auxOwnColor);
    OtherBranchAction otherBranchAction = new OtherBranchAction(this, this.actionContext);
    ShowMoreCommitsAction showMoreAction = new ShowMoreCommitsAction(this, this.actionContext);

    panelBuilder.build((PanelContent) (content -> {
      content.addOptions((menu) -> {
        synchronized (this) {
          MenuBuilder submenu = menu.addTranslatedSubmenu("Show Auxiliary Branch");
          ScopedRepo repo = this.repository.getScopedRepo();
          if (this.commits.size() > 0 && repo != null) {
            RecentRefs recentRefs = this.repositoryStates.createSettings(repo).getJournal();
            CommitRef3 head = repo.getHead();
            submenu.add(this.createBranchItem(null, repo, recentRefs, head));
            Set shownRefs = new HashSet<>();

            for (CommitRef3 ref : (List<CommitRef3>) recentRefs.getLastAuxiliaryRefs()) {
              if (!Objects.equals(ref, head) && this.commits.contains(ref)) {
                shownRefs.add(ref);
                submenu.add(this.createBranchItem(ref, repo, recentRefs, head));
              }
            }

            submenu.markSeparatorNeeded();

            for (CommitRef3 ref : (List<CommitRef3>) this.commits) {
              if (ref.isBranch() && !shownRefs.contains(ref)) {
                submenu.add(this.createBranchItem(ref, repo, recentRefs, head));
              }
            }

            submenu.add(otherBranchAction);
          } else {
            submenu.addDisabledItem("<no branches> ");
          }
        }

        menu.add(showMoreAction);
        menu.markSeparatorNeeded();
        menu.add(incomingAction);
        menu.add(rewrittenBehindAction);
        menu.add(ToggleActionFactory.create("Show Common Commits", this.isShowCommonCommits(), (checked) -> {
          this.preferences.putBoolean("journal.graph.showCommonCommits", !checked);
          this.updateProjectState((Sha1Digest) null, true);
        }));
        menu.add(ToggleActionFactory.create("Show Branch Labels", this.isShowRefs(), (checked) -> {
          this.preferences.putBoolean("journal.graph.showRefs", !checked);
          this.refreshGraph();
        }));
        menu.markSeparatorNeeded();
        this.popupHandler.buildMenu(menu);
      });
    }));
    return panelBuilder.getControl();
  }

  @NotNull
  private Action createBranchItem(@Nullable CommitRef3 ref, ScopedRepo repo, RecentRefs recentRefs, @Nullable CommitRef3 head) {
    Action action = ToggleActionFactory.create(ref != null ? ref.getDisplayName() : "<none>", Objects.equals(ref, RecentRefs.resolve(recentRefs, head, repo.getFlowConfig())), () -> {
      this.selectBranch(ref);
    });

    return action;
  }

  private void drawCommit(@NotNull GraphCommit commit, @NotNull StyledTextSink sink) {
    CommitGraphController.writeMessage(commit.getNode(), commit.getRepository().getStatus(), this.imageCache, sink);
  }

  private void fillTooltip(@NotNull GraphCommit commit, int x, @NotNull ValueSink writer) {
    if (this.findBranchFor(commit, x / this.graph.getRowHeight(), (Integer) null) != null) {
      writer.getLogger("Click to show more commits.");
    } else {
      writer.getLogger("Commit ");
      writer.setPath(ObjectIds.toShortString(commit.getCommitId()));
      writer.getLogger(", belongs to ");
      BranchRelation relation = commit.getRelation();
      if (relation == BranchRelation.AHEAD) {
        writer.getLogger("your ");
        writer.setPath("local");
        writer.getLogger(" branch");
      } else if (relation != BranchRelation.BEHIND && relation != BranchRelation.INCOMING) {
        if (relation == BranchRelation.AUXILIARY) {
          writer.getLogger("the ");
          writer.setPath("auxiliary");
          writer.getLogger(" branch");
        } else {
          Assertions.assertTrue(relation == BranchRelation.COMMON);
          writer.getLogger("at least two of the displayed branches");
        }
      } else {
        writer.getLogger("the ");
        writer.setPath("remote");
        writer.getLogger(" branch");
        if (relation == BranchRelation.INCOMING) {
          writer.getLogger(" and is ");
          writer.setPath("incoming");
        }
      }

      if (commit.getPushState() == PushState.pushed) {
        writer.setIndex(1);
        writer.getLogger("This commit is ");
        writer.setPath("already pushed");
      }

      String reason = commit.getReadOnlyReason();
      if (reason != null) {
        writer.setIndex(1);
        writer.getLogger("This commit ");
        writer.setPath("can't be modified: ");
        writer.getLogger(reason);
      }

    }
  }

  private void updateProjectState(@Nullable Sha1Digest selection, boolean force) {
    DisplayManager.checkSwtThread();
    if (!this.graph.isDisposed()) {
      HashSet states = new HashSet(this.collectRepoStates());
      FsPath path = this.getMode();
      if (Objects.equals(states, this.lastStates) && Objects.equals(path, this.lastStatus) && this.loaded && !force) {
        if (selection != null) {
          if (indexByKey(this.graph.getItems()).containsKey(selection)) {
            this.selectCommits(Collections.singleton(selection), false);
          } else {
            this.pendingSelection = selection;
          }
        }

        LOG.debug("updateProjectState equal");
      } else {
        boolean reposChanged = !Objects.equals(toPaths(states), toPaths(this.lastStates)) || !Objects.equals(path, this.lastStatus);
        this.lastStates = states;
        this.lastStatus = path;
        List list = this.loadCommits();
        if (list == null) {
          this.loaded = false;
          this.graph.setSelection(Collections.emptyList(), false, null);
          LOG.debug("updateProjectState empty");
        } else {
          if (reposChanged) {
            this.graph.setSelection(Collections.emptyList(), false, null);
          }

          this.loaded = true;
          LOG.debug("updateProjectState " + reposChanged);
          Tooltip.hide(this.graph.getTableControl());
          if (selection == null) {
            selection = this.pendingSelection;
            this.pendingSelection = null;
          }

          this.currentSelection = selection;
          this.graph.setSelection(list, false, null);
        }
      }
    }
  }

  @NotNull
  private List getSelectedCommits() {
    List list = CollectionUtils.sortedCopy(this.graph.getSelection(), Comparator.comparingInt((GraphCommit commit) -> {
      return commit.getIndex();
    }));
    return list;
  }

  final void refreshGraph() {
    graph.refresh();
  }

  private void installMouseHandlers(@NotNull GraphView graphView) {
    Control control = graphView.getTableControl();
    JournalMouseListener mouseListener = new JournalMouseListener(this, control, graphView);
    control.addListener(4, mouseListener);
    control.addListener(5, mouseListener);
  }

  final boolean isShowRefs() {
    return this.preferences.getBoolean("journal.graph.showRefs", true);
  }

  private void resetLimits() {
    this.aheadLimit = maxAheadCommitsDefault;
    this.behindLimit = maxBehindCommitsDefault;
    this.auxiliaryLimit = maxAuxiliaryCommitsDefault;
    this.commonLimit = maxCommonCommitsDefault;
    this.view.setCommitLimit(this.commonLimit);
  }

  final boolean isShowIncomingCommits() {
    return this.preferences.getBoolean("journal.graph.showIncomingCommits", true);
  }

  final boolean isShowBehindCommits() {
    return this.preferences.getBoolean("journal.graph.showBehindNotIncomingCommits", false);
  }

  private boolean isShowCommonCommits() {
    return this.preferences.getBoolean("journal.graph.showCommonCommits", true);
  }

  void selectBranch(@Nullable CommitRef3 ref) {
    ScopedRepo repo = repository.getScopedRepo();
    if (repo == null) {
      return;
    }

    RepositorySettings repoSettings = this.repositoryStates.createSettings(repo);
    CommitRef3 head = repo.getHead();
    repoSettings.getJournal().setRef(head != null ? head : CommitRef3.HEAD, ref);
    this.eventBus.submit((model, canvas) -> {
      this.view.setRepo(repo);
      return (command) -> this.updateProjectState((Sha1Digest) null, true);
    });
  }

  // Looks for an edge passing through the given column and returns the relation of the branch it leads to.
  @Nullable
  BranchRelation findBranchFor(@NotNull GraphCommit commit, int column, @Nullable Integer yOffset) {
    GraphLayoutNode style = commit.getLayoutInfo();
    int rowHeight = this.graph.getRowHeight();
    for (GraphEdge edge : (Set<GraphEdge>) style.getActiveView()) {
      if (edge.columnAt(style, LabelPosition.TOP) != column || edge.getTo() == style && yOffset != null && yOffset >= rowHeight / 2
          || edge.getFrom() == style && yOffset != null && yOffset < rowHeight / 2) {
        continue;
      }

      GraphCommit toCommit = (GraphCommit) edge.getTo().getValue();
      GraphCommit fromCommit = (GraphCommit) edge.getFrom().getValue();
      LanePosition toLane = toCommit.getLanePosition();
      LanePosition fromLane = fromCommit.getLanePosition();
      if (toLane != null && fromLane != null) {
        return fromCommit.getRelation();
      }

      if (fromLane != null && fromCommit.isTerminal()) {
        return fromCommit.getRelation();
      }
    }
    return null;
  }

  private void showMessage(CommitDragHandler dragHandler) {
    String message = dragHandler.getDropReason();
    if (message == null) {
      message = dragHandler.getDropHint();
    }

    if (message != null) {
      this.messageBar.show(message, PopupPlacement.CENTER, false, this.graph.getTableControl(), NoOpRunnable.NO_OP);
    }

  }

  private void selectCommits(@NotNull Set commitIds, boolean selectHead) {
    Set selected = this.resolveSelection(commitIds, selectHead);
    this.graph.setSelectedItemsList(true, selected);
  }

  @NotNull
  final Set resolveSelection(@NotNull Set commitIds, boolean selectHead) {
    List list = this.graph.getItems();
    Set result = new HashSet<>();
    if (selectHead) {
      Iterator iterator = list.iterator();

      while (iterator.hasNext()) {
        GraphCommit commit = (GraphCommit) iterator.next();
        if (commit.isBranchHead()) {
          result.add(commit);
          break;
        }
      }
    }

    result.addAll(this.mapCommits(commitIds, indexByKey(list)));
    return result;
  }

  private Set mapCommits(Set commitIds, Map map) {
    Set result = new HashSet<>();
    Iterator iterator = commitIds.iterator();

    while (iterator.hasNext()) {
      Sha1Digest commitId = (Sha1Digest) iterator.next();
      GraphCommit commit = (GraphCommit) map.get(commitId);
      if (commit != null) {
        result.add(commit);
      }
    }

    return result;
  }

  final Set getCommitHashes() {
    HashSet hashes = new HashSet();
    Iterator iterator = this.graph.getSelection().iterator();

    while (iterator.hasNext()) {
      GraphCommit commit = (GraphCommit) iterator.next();
      hashes.add(commit.getCommitId());
    }

    return hashes;
  }

  private static Map indexByKey(List list) {
    Map map = new HashMap<>();
    Iterator iterator = list.iterator();

    while (iterator.hasNext()) {
      AbstractCommitNode node = (AbstractCommitNode) iterator.next();
      map.put(((GraphCommit) node).getCommitId(), node);
    }

    return map;
  }

  private static Set toPaths(@NotNull Set states) {
    Set paths = new HashSet<>();
    Iterator iterator = states.iterator();

    while (iterator.hasNext()) {
      Pair pair = (Pair) iterator.next();
      paths.add((Path) pair.first);
    }

    return paths;
  }
}
