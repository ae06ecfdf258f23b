/*
 * Connects link handling to a graph view. create installs one mouse listener for menu-detect,
 * down, up, move and exit events, using a hand-cursor layer, and then registers the menu filler as
 * the view's context menu. When a menu opens, the resolver is asked for a link id for the item
 * under the point. A String id fills the menu with link actions; every other case hands the menu
 * to the delegate. For that reason setDelegate must be called before such a menu opens, because
 * fillMenu calls the delegate without a null check.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides link support for the graph and fills its context menu with link operations when a link is under the
 * mouse; otherwise the context menu is filled by the delegate.
 */
public class GraphLinkMenu implements PopupMenuFiller {
  private final GraphView view;

  private final ItemTextRenderer linkProvider;
  private final StateStore linkActions;
  private final LinkIdResolver linkIdResolver;

  private PopupMenuFiller delegate;

  public static GraphLinkMenu create(
      @NotNull GraphView view,
      @NotNull StateStore actions,
      @NotNull ItemTextRenderer linkProvider,
      @NotNull CursorManager cursorManager,
      @NotNull LinkSelectionModel selectionModel)
  {
    // Uses the arrow resolver by default.
    return create(view, actions, linkProvider, cursorManager, selectionModel, new ArrowLinkResolver());
  }

  public static GraphLinkMenu create(
      @NotNull GraphView view,
      @NotNull StateStore actions,
      @NotNull ItemTextRenderer linkProvider,
      @NotNull CursorManager cursorManager,
      @NotNull LinkSelectionModel selectionModel,
      LinkIdResolver linkIdResolver)
  {
    final CursorRequest cursorRequest = cursorManager.createLayer(SWT.CURSOR_HAND, 100, "linkHandling");
    final Control control = view.getTableControl();

    final GraphLinkMouseListener graphListener = new GraphLinkMouseListener(
        linkProvider, view, selectionModel, linkIdResolver, cursorRequest, actions, control);
    view.addListener(SWT.MenuDetect, graphListener);
    view.addListener(SWT.MouseDown, graphListener);
    view.addListener(SWT.MouseExit, graphListener);
    view.addListener(SWT.MouseMove, graphListener);
    view.addListener(SWT.MouseUp, graphListener);

    final GraphLinkMenu menuHandler = new GraphLinkMenu(view, linkProvider, actions, linkIdResolver);
    view.setContextMenu(menuHandler);

    return menuHandler;
  }

  private GraphLinkMenu(GraphView view, ItemTextRenderer linkProvider, StateStore linkActions,
      LinkIdResolver linkIdResolver) {
    this.view = view;
    this.linkProvider = linkProvider;
    this.linkActions = linkActions;
    this.linkIdResolver = linkIdResolver;
  }

  @Override
  public void fillMenu(@NotNull Menu m, @Nullable Point contextMenuXY) {
    final Control control = view.getTableControl();

    if (contextMenuXY == null) {
      delegate.fillMenu(m, contextMenuXY);
      return;
    }

    // The cached key pairs the row item with an Integer, which is passed on as the resolver's
    // index.
    final CacheKey cacheKey = view.getItemAt(contextMenuXY.x, contextMenuXY.y);
    if (cacheKey == null) {
      delegate.fillMenu(m, contextMenuXY);
      return;
    }

    final GraphItem item = (GraphItem)cacheKey.first;

    // Check if we're over a link
    final Object linkId = linkIdResolver.getLinkId(
        item, contextMenuXY.x, contextMenuXY.y, linkProvider,
        view, LinkSelectionModel.createDefault(), (Integer)cacheKey.second);
    // The selection model passed above selects nothing, so with the arrow resolver an arrow never
    // yields a node here. Any id that is not a String goes to the delegate.
    if (!(linkId instanceof String)) {
      delegate.fillMenu(m, contextMenuXY);
      return;
    }

    // Fill menu with link operations
    final MenuBuilder mb = new MenuBuilder(false, m);
    linkActions.setValueWithMenu((String)linkId, null, mb, control);
  }

  @Override
  public void onClose() {
    // Unlike fillMenu, this tolerates a delegate that was never set.
    if (delegate != null) {
      delegate.onClose();
    }
  }

  public void setDelegate(PopupMenuFiller delegate) {
    this.delegate = delegate;
  }

  /**
   * Performs the same lookup as fillMenu, but with the caller's selection model, so arrows can
   * resolve to selected nodes. Returns null when no item lies under the point.
   */
  @Nullable
  static Object resolveLinkId(int x, int y,
      ItemTextRenderer provider, @NotNull GraphView view, @NotNull LinkSelectionModel selection, @NotNull LinkIdResolver idResolver)
  {
    final CacheKey cacheKey = view.getItemAt(x, y);
    if (cacheKey == null) {
      return null;
    }

    final Object linkId = idResolver.getLinkId(
        (GraphItem)cacheKey.first, x, y, provider,
        view, selection, (Integer)cacheKey.second);
    return linkId;
  }
}
