/*
 * Tree view over a NodeRenderer whose cells are measured and painted by a TreeCellPainter. It adds
 * tooltips from the renderer, a Copy action, and auto-expansion of single-child chains while
 * filtering. Copy text for a node comes from rendering it into a StyledTextBuilder and taking the
 * plain text. ensureListeners joins the selected nodes into tab-indented lines and puts them on
 * the clipboard.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TreeDialogView extends AbstractNodeTree {
  private final NodeRenderer dataSource;
  final TreeCellPainter renderer;

  @NotNull
  public static TreeDialogView create(
      @NotNull Composite tree, boolean multiSelect,
      @NotNull Point iconSize, @NotNull NodeRenderer dataSource) {
    return new TreeDialogView(tree,
        multiSelect, iconSize, dataSource);
  }

  /**
   * Same as create; both call the private constructor with identical arguments.
   */
  @NotNull
  public static TreeDialogView createUnchecked(@NotNull Composite tree,
                                               boolean multiSelect, @NotNull Point iconSize,
                                               @NotNull NodeRenderer dataSource) {
    return new TreeDialogView(tree,
        multiSelect, iconSize, dataSource);
  }

  private TreeDialogView(
      @NotNull Composite tree, boolean multiSelect,
      @NotNull Point iconSize, @NotNull NodeRenderer dataSource) {
    super(tree, multiSelect, iconSize);
    this.dataSource = dataSource;
    renderer = new TreeCellPainter(new TreeCellModel(this, dataSource));
    SelectionState presenter = dataSource.getPresenter();
    // Selection listeners are installed on the painter only when the data source has a presenter.
    if (presenter != null) {
      renderer.installListener(this, presenter);
    }

    setRenderer(new TreeEventForwarder(this));
    installTooltip(dataSource);
  }

  @Override
  protected Integer computeItemWidth(@NotNull TreeNode item) {
    // GC holds a native resource, so it is disposed in finally even if measuring throws.
    GC gc = new GC(tree);
    try {
      return renderer.computeSize(gc, item, tree).x;
    } finally {
      gc.dispose();
    }
  }

  @Override
  @Nullable
  protected Pair hitTestCell(@NotNull Point pos) {
    Pair tuple = getCellAt(pos);
    if (tuple == null) {
      return null;
    }
    TreeNode item = (TreeNode) tuple.first;
    Rectangle bounds = (Rectangle) tuple.second;
    // Position relative to the cell: pos (50, 30) in a cell at (20, 24) becomes (30, 6).
    Point localPos = new Point(pos.x - bounds.x, pos.y - bounds.y);
    String tooltip = renderer.getTooltipText(item, localPos);
    // No tooltip text at that point means no hit.
    if (tooltip == null) {
      return null;
    }
    return new Pair(tooltip, item);
  }

  @Override
  protected void onBeginUpdate() {
    setRedrawing(false);
  }

  @Override
  protected void onEndUpdate() {
    setRedrawing(true);
  }

  @Override
  protected void expandNode(
      @NotNull TreeNode node, @NotNull TreeItem item) {
    super.expandNode(node, item);
    // Only while filtering, and only for a node with exactly one child, is the chain below opened.
    // For A → B → C where C has two children, expanding A also expands B but stops at C.
    if (!filterEnabled || node.getChildCount() != 1) {
      return;
    }

    TreeNode singleNode = node.childAt(0);
    while (singleNode.getChildCount() == 1) {
      updateExpansion(singleNode, true);
      fireNodeExpanded(singleNode);
      singleNode = singleNode.childAt(0);
    }
  }

  @NotNull
  public Action createContextMenu() {
    TreeDialogSelectionModel selectionModel = new TreeDialogSelectionModel(this);
    BaseSelectionAdapter action = new SelectionRefresher(this, selectionModel);
    action.setText("Copy");
    // MOD1 is Ctrl on most platforms and Command on macOS.
    action.setKeyStroke(ControlLayout.of(SWT.MOD1, 'C'));
    addEventHandler(action);
    return action;
  }

  public void addHandler(@NotNull BackgroundPainter painter) {
    renderer.setPostPainter(painter);
    if (Platform2.isMacOs()) {
      // On macOS the whole tree is redrawn on each horizontal scroll, so the post painter's output
      // is painted again.
      tree.getHorizontalBar().addListener(SWT.Selection, event -> tree.redraw());
    }
  }

  private void installTooltip(@NotNull NodeRenderer provider) {
    Tooltip tooltip = new Tooltip(getTree());
    tooltip.setDelay(10000);
    tooltip.setVerticalOffset(getTree().getItemHeight());
    tooltip.setProvider((point, sb) -> {
      Pair tuple = getCellAt(point);
      if (tuple == null) {
        return;
      }
      TreeNode item = (TreeNode) tuple.first;
      if (item == null) {
        return;
      }
      provider.checkNodeArgs(item, sb);
    });
  }

  final void ensureListeners() {
    List selection = getSelectedNodes();
    // An empty selection leaves the clipboard unchanged.
    if (selection.isEmpty()) {
      return;
    }
    String indent = "\t";
    StringBuilder sb = new StringBuilder();
    // Indent is relative to the shallowest selected node: depths 3, 4 and 4 give 0, 1 and 1 tabs.
    int minDepth = Integer.MAX_VALUE;
    for (Object object : selection) {
      TreeNode item = (TreeNode) object;
      minDepth = Math.min(minDepth, item.getDepth());
    }
    for (Object object : selection) {
      TreeNode item = (TreeNode) object;
      sb.append(indent.repeat(item.getDepth() - minDepth));
      String str = formatNode(item);
      sb.append(str).append('\n');
    }
    DisplayManager.copyToClipboard(sb.toString());
  }

  private void visitItem(TreeNode item, StyledTextSink sb) {
    DualCheck renderer = new DualCheck(this, item);
    dataSource.render(item, renderer, sb);
  }

  @NotNull
  private String formatNode(@NotNull TreeNode object) {
    StyledTextBuilder sb = new StyledTextBuilder();
    visitItem(object, sb);
    String string = sb.getText();
    return string;
  }
}
