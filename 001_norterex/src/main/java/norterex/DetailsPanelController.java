/*
 * Coordinates a three-card panel that shows the selected commit's details, a comparison of two
 * commits, or a commit count, and switches cards as log selection callbacks arrive. The
 * constructor builds the three panel models and a SelectUrlHandler whose view is shared with the
 * details and comparison panels. The card shell and its three controls are assigned later, by
 * DetailsTab.createControl, so the callbacks here that touch shell need the tab's control to have
 * been created first.
 */
package norterex;

import java.util.concurrent.Executor;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DetailsPanelController
  implements LogChooserCallbacks
{
  final CommitDetailsPanel details;
  final CommitComparePanel messageView;
  final CommitCountPanel toolbar;
  final SelectUrlHandler taskRunner;
  @NotNull
  private final RootProvider window;
  /**
   * Card container and its three cards, null until DetailsTab.createControl fills them: top holds
   * the details, middle the comparison and bottom the count toolbar.
   */
  CardPanel shell;
  Control topControl;
  Control middleControl;
  Control bottomControl;
  
  public DetailsPanelController(boolean detailsOption, @Nullable CommentService commentService, UrlResolver urlResolver, GravatarCache gravatarCache, @NotNull RootProvider window, RepositoryTreeFactory actionContext, ActionContext3 actionOptions, ActionOptions actionOptions1, CursorManager cursorManager, @NotNull SelectionHandler selectionHandler)
  {
    this.window = window;
    Executor executor = actionOptions1.getExecutor();
    // The handler starts with both leading arguments null; its view goes to the details panel
    // below and to the comparison panel when DetailsTab builds it, and setFilter installs a
    // handler later.
    this.taskRunner = new SelectUrlHandler(null, null, window, actionContext, executor, actionOptions.getShellScope());
    
    this.details = new CommitDetailsPanel(detailsOption, this.taskRunner.getView(), commentService, urlResolver, actionOptions1.getDateFormatFactory().getDefaultFileName(), gravatarCache, window, cursorManager);
    this.messageView = new CommitComparePanel(selectionHandler, gravatarCache, actionOptions1.getDateFormatFactory().getDefaultFileName(), cursorManager);
    this.toolbar = new CommitCountPanel(cursorManager);
  }
  
  @Override
  public void onSelectionChanged(@Nullable FileLocation location, @Nullable CommitNode node, BranchRefSet refSet, boolean force, boolean keepFocus)
  {
    // A commit node may only arrive together with a file location, so a null location is allowed
    // only when node is null as well, as in the call onRefresh makes.
    Assertions.assertTrue((location != null) || (node == null));
    applyState(node, location, refSet, force, keepFocus);
  }
  
  @Override
  public void onItemsChanged(@NotNull CommitNode left, @NotNull CommitNode right, boolean force, @Nullable Commit2 context)
  {
    this.messageView.update(this.window.getRoot(), left, right, force, context);
    this.shell.showCard(this.middleControl);
  }
  
  @Override
  public void onIndexChanged(int count)
  {
    this.toolbar.setCount(count);
    this.shell.showCard(this.bottomControl);
  }
  
  @Override
  public void onRefresh()
  {
    // Refresh passes a null node, so applyState clears the details card, with force set to true.
    applyState((CommitNode)null, (FileLocation)null, (BranchRefSet)null, true, false);
  }
  
  @Override
  public boolean isActive()
  {
    return this.shell.isDisposed();
  }
  
  @NotNull
  public FocusGroupPanel createDetailsTab(@NotNull FocusGroup group, DockPerspectives context)
  {
    // The tab is registered under the name "details", and creating its control is what fills shell
    // and the card fields this controller uses.
    DetailsTab detailsTab = new DetailsTab(this, "details", 
      HistoryLabels.getCommitLabel(), group);
    this.details.bindChanges(context);
    return detailsTab;
  }
  
  public void setFilter(RefLogPanelModel model)
  {
    this.taskRunner.setHandler(model);
  }
  
  private void applyState(@Nullable CommitNode node, @Nullable FileLocation location, @Nullable BranchRefSet refSet, boolean force, boolean keepFocus)
  {
    // The details card is brought forward on both the set path and the clear path, before its
    // content changes.
    this.shell.showCard(this.topControl);
    if (node != null) {
      this.details.setSelection(node, location, refSet, force, keepFocus);
    } else {
      this.details.clear();
    }
  }
}
