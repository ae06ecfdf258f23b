/*
 * Builds the commit view's sub-panels and the AI commit message manager in the constructor, then
 * reacts to log chooser callbacks by switching cards in tabFolder and feeding the details panel.
 * The tabFolder and card control fields are not set by the constructor, so they must be assigned
 * before any callback or update call runs. The detailsActive flag is written by the focus listener
 * from createDetailsView and read by update. After each update, the current root, card and ref
 * selector give the repo state pushed to the commit message manager.
 */
package norterex;

import java.util.concurrent.Executor;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CommitViewPanel implements LogChooserCallbacks {
  final CommitDetailsPanel diffPanel;
  final CommitComparePanel treeView;
  final CommitCountPanel indicator;
  final LogViewModel logView;
  final SelectUrlHandler dataSource;
  @NotNull
  private final RootProvider rootProvider;
  private final SelectionSource selectionSource;
  @NotNull
  private final NetProvider netProvider;
  final AiCommitMessageManager commitPresenter;
  CardPanel tabFolder;
  Control logControl;
  Control searchControl;
  Control filterControl;
  Control detailsControl;
  private boolean detailsActive;

  public static void configure(@NotNull ShortcutRegistry manager) {
    AiCommitMessageManager.registerOptions(manager);
  }

  public CommitViewPanel(boolean sideBySide, Shell parent, @Nullable CommentService commentService,
      UrlResolver urlResolver, RevelationListener revelationListener, @NotNull CommitMessages messages,
      final CommitSupport commitController, UsageStats usageStats, GravatarCache cache,
      @NotNull RootProvider rootProvider, RepositoryTreeFactory treeProvider, ActionContext3 actionContext,
      ActionOptions options, DelegatingEnvironmentProvider commandEnvironmentProvider, ChangeRegistry changeRegistry,
      UiState uiState, CommitSettings commitSettings, SelectionSource selectionSource,
      @NotNull NetProvider netProvider, CursorManager cursorManager, @NotNull SelectionHandler selectionHandler) {
    this.rootProvider = rootProvider;
    this.selectionSource = selectionSource;
    this.netProvider = netProvider;
    Executor executor = options.getExecutor();
    dataSource = new SelectUrlHandler(commentService, revelationListener, rootProvider, treeProvider, executor, actionContext.getShellScope());
    diffPanel = new CommitDetailsPanel(sideBySide, dataSource.getView(), commentService, urlResolver,
        options.getDateFormatFactory().getDefaultFileName(), cache, rootProvider, cursorManager);
    treeView = new CommitComparePanel(selectionHandler, cache, options.getDateFormatFactory().getDefaultFileName(), cursorManager);
    indicator = new CommitCountPanel(cursorManager);
    logView = new LogViewModel(messages, commandEnvironmentProvider, changeRegistry, usageStats,
        "action.commit.view.log", executor, commitController, uiState, commitSettings, options, options, parent,
        cursorManager, actionContext.getShellScope());
    // When a call finishes, its root is marked changed with ChangeType.INFINITY and the working
    // copies are refreshed; the supplier lets the manager check whether the log view is disposed.
    commitPresenter = new AiCommitMessageManager(new CommitViewDelegate(this), (call) -> {
      WorkingCopyUtils.markChanged(call.getRootPath(), ChangeType.INFINITY);
      WorkingCopyUtils.refresh();
    }, commandEnvironmentProvider, options, actionContext.getCommandContext(), () -> logView.isDisposed2(), actionContext.getShellScope());
  }

  @Override
  public void onSelectionChanged(@Nullable FileLocation location, @Nullable CommitNode commit,
      BranchRefSet selection, boolean notSelected, boolean removed) {
    // A commit may only be reported together with a location; a null location with a non-null
    // commit fails this check.
    Assertions.assertTrue(location != null || commit == null);
    update(location, commit, selection, notSelected, removed);
  }

  @Override
  public void onItemsChanged(@NotNull CommitNode oldItem, @NotNull CommitNode newItem, boolean b, @Nullable Commit2 initialItem) {
    treeView.update(rootProvider.getRoot(), oldItem, newItem, b, initialItem);
    tabFolder.showCard(searchControl);
  }

  @Override
  public void onIndexChanged(int numberOfCommits) {
    indicator.setCount(numberOfCommits);
    tabFolder.showCard(filterControl);
  }

  @Override
  public void onRefresh() {
    // With no location and no commit, update shows the log card and clears the details panel.
    update(null, null, null, true, false);
  }

  @Override
  public boolean isActive() {
    return tabFolder.isDisposed();
  }


  @NotNull
  public FocusGroupPanel createDetailsView(@NotNull FocusGroup focusGroup, LayoutComponent layout) {
    CommitViewCardsPanel view = new CommitViewCardsPanel(this, "details", HistoryLabels.getCommitLabel(), focusGroup);
    diffPanel.bindChanges(layout);
    // Keeps detailsActive and the log view's amend flag in step with whether the "details"
    // sub-view owns focus; update reads detailsActive to decide on refocusing.
    focusGroup.addListener(() -> {
      detailsActive = "details".equals(focusGroup.getActiveSubId());
      logView.setAmend(detailsActive);
    });
    return view;
  }

  public void showCommitDetails(@NotNull ActionRegistryImpl state, @NotNull ActionDecorator onSubmit) {
    commitPresenter.installUi(state, onSubmit, detailsControl.getShell());
  }

  public void setData(RefLogPanelModel handler) {
    dataSource.setHandler(handler);
  }

  public void showSelection(LogWindowSelection commitState) {
    logView.setState(commitState.getDetailsLevel());
    // Unlike showCommitFor, this also registers an after-commit hook that stops the commit message
    // manager.
    logView.setAfterCommit(() -> commitPresenter.stop());
  }

  public void showCommitFor(LogWindowSelection selection) {
    logView.setState(selection.getDetailsLevel());
  }

  public void clearDetails() {
    diffPanel.refresh();
  }

  public void reload() {
    logView.removeListener();
  }

  @NotNull
  public CommitPanelFactory getComposeHandler() {
    CommitPanelFactory handler = commitPresenter.getComposeHandler();
    return handler;
  }

  private void update(@Nullable FileLocation location, @Nullable CommitNode commit, @Nullable BranchRefSet selection, boolean notSelected, boolean removed) {
    // layoutChanged starts as true only while the details view has focus, and is cleared when the
    // target card is already showing. Example: details focused, log card showing, a plain file
    // location arrives, so the details card is shown and the folder gets focus.
    boolean layoutChanged = detailsActive;

    // Only a non-null location that is not a CommitHolder leads to the details card; null
    // locations and CommitHolder locations go to the log card.
    if (location != null && !(location instanceof CommitHolder)) {
      if (tabFolder.getCurrentCard() == detailsControl) {
        layoutChanged = false;
      }
      tabFolder.showCard(detailsControl);
      if (commit != null) {
        diffPanel.setSelection(commit, location, selection, notSelected, removed);
      } else {
        diffPanel.clear();
      }
    } else {
      if (tabFolder.getCurrentCard() == logControl) {
        layoutChanged = false;
      }
      tabFolder.showCard(logControl);
      if (commit != null) {
        diffPanel.setSelection(commit, location, selection, notSelected, removed);
      } else {
        diffPanel.clear();
      }
    }

    // refocus the panel if the details view was active and the shown card changed
    if (layoutChanged) {
      WidgetUtils.focusIfVisible(tabFolder);
    }

    // Applied after the card switch, so the amend state set by the focus listener takes effect
    // before the filter below reads isAmend.
    logView.applyAmend();

    RepositoryInfo root = rootProvider.getRoot();
    if (root != null) {
      // A commit filter is built only while the details card is current and the selection source
      // supplies a ref selector; otherwise the repo state carries a null filter.
      RefSelector refSelector = tabFolder.getCurrentCard() == detailsControl ? selectionSource.getRefSelector() : null;
      CommitFilter commitFilter = refSelector != null
          ? CommitFilter.of(refSelector, logView.isAmend())
          : null;
      RepoState repoState = new RepoState(root, commitFilter, netProvider.getCommitNet(root));
      commitPresenter.setSelection(repoState);
    } else {
      // With no root, the manager's selection is cleared instead of being given a repo state.
      commitPresenter.setSelection((RepoState) null);
    }
  }

}
