package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Manages the creation of dock layouts based on resizable folder-style composites and tabs
 * embedded into a main composite.
 */
public final class DockManager {

  private static final Logger2 LOG = Log.getLogger("q.dockmanager");

  final Map controls;
  private final List listeners;
  private final Map composites;

  final DockDragHandler layoutBuilder;
  private final SashPane rootFolder;
  private final Composite hiddenHost;

  ViewClosedListener dragHandler;
  private LayoutNode layout;

  /**
   * When set, this points to the currently maximized layout item.
   */
  String activeKey;

  int maxFolderHeight;

  /**
   * Creates a new DockManager.
   */
  public DockManager(@NotNull Composite parent) {
    this.controls = new HashMap();
    this.listeners = new ArrayList();
    this.composites = new HashMap();
    this.rootFolder = createFolder(false, parent);
    this.layoutBuilder = new DockDragHandler(this);

    this.hiddenHost = new Composite(rootFolder, 0);
    this.hiddenHost.setVisible(false);
    this.hiddenHost.setData("miratra.border", Boolean.TRUE);
  }

  public Composite getRootFolder() {
    return rootFolder;
  }

  @NotNull
  public LayoutNode getLayout() {
    return layout;
  }

  /**
   * Changes the layout.
   */
  public void setLayout(@NotNull LayoutNode newLayout) {
    // Every layout must name exactly the added controls.
    Assertions.assertTrue(isLayoutComplete(newLayout));
    if (this.layout == newLayout) {
      return;
    }

    // First layout only: compute the folder height, then reskin asynchronously.
    if (this.layout == null) {
      updateMaxHeight();
      DisplayManager.asyncExec(() -> rootFolder.reskin(1), rootFolder);
    }

    this.layout = newLayout;
    relayout();
  }

  /**
   * Adds a control. Controls must be added before the first layout.
   */
  public void addDockControl(@NotNull FormItem item) {
    // Controls can only be added before the first layout, because layouts must cover exactly the
    // added set.
    Assertions.assertTrue(layout == null);
    String key = item.getName();
    Assertions.assertTrue(LayoutSerializer.isValidId(key));
    Assertions.assertTrue(!controls.containsKey(key));

    item.attach(this);
    // Each control starts inside the invisible host until a layout places it.
    controls.put(key, new ViewContainer(this, item, hiddenHost));
  }

  /**
   * @param node the layout of nodes; null is legal argument and returns false.
   * @return true if and only if the given layout covers the full set of added controls.
   */
  public boolean isLayoutComplete(@Nullable LayoutNode node) {
    if (node == null) {
      return false;
    }

    Set<String> keys = new HashSet<>();
    node.collectIds(keys);
    // Complete only when the ids match the control keys exactly, with none missing and none extra.
    return keys.equals(controls.keySet());
  }

  /**
   * Synchronizes the weight and size properties of all nodes to the actual sizes of the widgets on
   * screen. Must be called before layout changes that are based on the current layout.
   */
  public void refreshSizes() {
    if (layout == null)
      return;
    updateSizes(rootFolder, null);
  }

  public boolean isShown(String key) {
    DockLeaf leaf = getLeaf(key);
    return leaf.isShown();
  }

  /**
   * Adds a listener that is notified when a layout is displayed or changed.
   */
  public void addLayoutListener(@NotNull LayoutChangeListener l) {
    Assertions.assertTrue(!listeners.contains(l));
    listeners.add(l);
  }

  /**
   * Sets the handler; it may only be set once.
   */
  public void setDragHandler(@NotNull ViewClosedListener handler) {
    Assertions.assertTrue(dragHandler == null);
    dragHandler = handler;
  }

  /**
   * Hides the control that owns the focus.
   */
  public void hideFocusedControl() {
    String focusedKey = getFocusedKey();
    if (focusedKey == null) {
      return;
    }

    hideControl(focusedKey);
  }

  /**
   * Shows and activates a single view.
   *
   * @return true when the user interface has changed.
   */
  public boolean showControl(@NotNull String key) {
    // While maximized, showing another view switches the maximized view instead of docking it.
    if (activeKey != null) {
      if (Objects.equals(activeKey, key)) {
        return false;
      }

      setMaximized(key);
      return true;
    }

    boolean changed = activate(key);
    ViewContainer container = (ViewContainer) controls.get(key);
    // container.activate runs even when dock made no change, so an already visible view is still
    // activated.
    container.activate();
    return changed;
  }

  public boolean isMaximized() {
    return activeKey != null;
  }

  /**
   * Maximizes the currently focused control and restores the previous layout when the control
   * already is maximized.
   */
  public void toggleMaximize() {
    Control focused = rootFolder.getDisplay().getFocusControl();
    if (activeKey != null) {
      // Restoring ignores which control has focus.
      setMaximized(null);
    } else {
      if (focused == null) {
        return;
      }
      String key = findKey(focused);
      if (key == null) {
        return;
      }
      setMaximized(key);
    }

    // Focus is given back after the rebuild, because relayout reparents the focused control.
    if (focused != null && !focused.isDisposed() && focused.isVisible()) {
      focused.setFocus();
    }
  }

  /**
   * Shows the given control.
   *
   * @param force shows the control even if it is currently hidden.
   * @return true when the user interface has changed.
   */
  public boolean dock(@NotNull String key, boolean force) {
    DockLeaf leaf = getLeaf(key);
    if (!leaf.isShown() && !force) {
      return false;
    }

    ItemGroup group = leaf.getParent();
    // Already shown and selected: nothing to change, so no relayout happens.
    if (leaf.isShown() && Objects.equals(key, group.getSelectedId())) {
      return false;
    }

    // Current on-screen sizes are saved into the nodes before the rebuild so they survive it.
    updateSizes(rootFolder, null);
    leaf.setShown(true);

    group.setSelectedId(key);
    relayout();
    return true;
  }

  /**
   * Handle drop operation to the given target composite and position.
   */
  void dropItem(
      @NotNull DockTab tab,
      @NotNull Composite target,
      @Nullable DockTabFolder relativeTo,
      int position) {
    LOG.info("dropping " + tab + " to " + target + " relative to " + relativeTo + " " + position);
    LOG.info("current layout: " + LayoutSerializer.toText(layout));
    String key = findKey(tab.getControl());
    if (key == null) {
      throw new BugException("unexpected dragged item " + DebugFlags.describe(tab));
    }

    if (target instanceof DockTabFolder) {
      // A drop onto a tab folder adds the tab to that group and takes no direction.
      Assertions.assertTrue(relativeTo == null);
      Assertions.assertTrue(position == 0);

      refreshSizes();
      DockLeaf leaf = LayoutSerializer.findItem(key, layout);
      Assertions.assertTrue(leaf.isShown());
      leaf.getParent().removeItem(leaf);

      LayoutItem item = (LayoutItem) composites.get(target);
      Assertions.assertTrue(item instanceof ItemGroup);

      ItemGroup group = (ItemGroup) item;
      group.addItem(leaf);

      group.setSelectedId(key);
    } else if (target instanceof SashPane) {
      if (relativeTo == null) {
        throw new BugException("expected relativeToTabFolder");
      }

      String relativeToKey = findKey(relativeTo.getTab(0).getControl());
      if (relativeToKey == null) {
        throw new BugException("unexpected relativeToTabFolder " + relativeTo);
      }

      // Position ±1 splits in the vertical orientation, and any other value in the other one; a
      // negative position places the new group before the target, a positive one after it.
      boolean vertical = Math.abs(position) == 1;
      int offset = position < 0 ? 0 : 1;

      refreshSizes();
      DockLeaf relativeLeaf = LayoutSerializer.findItem(relativeToKey, layout);
      Assertions.assertTrue(relativeLeaf.isShown());

      ItemGroup relativeToItemGroup = relativeLeaf.getParent();

      DockLeaf leaf = LayoutSerializer.findItem(key, layout);
      Assertions.assertTrue(leaf.isShown());
      // The dragged leaf is removed before indexOf runs, since the removal may change the parent's
      // children.
      leaf.getParent().removeItem(leaf);

      LayoutNode parent = relativeToItemGroup.getParent();
      int index = parent.indexOfChild(relativeToItemGroup);

      // When the orientation differs, the target group is wrapped in a new node of the wanted
      // direction at its old index, and the new group goes before or after it inside that node.
      if (parent.isReversed() != vertical) {
        parent.removeChild(relativeToItemGroup);

        LayoutNode newParent = new LayoutNode();
        newParent.addChoice(relativeToItemGroup);
        parent.insertGroup(index, newParent);

        ItemGroup newItemGroup = new ItemGroup();
        newItemGroup.addItem(leaf);
        newParent.insertChoice(offset, newItemGroup);
      } else {
        ItemGroup newItemGroup = new ItemGroup();
        newItemGroup.addItem(leaf);
        parent.insertChoice(index + offset, newItemGroup);
      }
    } else {
      throw new BugException("unsupported composite " + target);
    }

    // normalize runs after every change to the tree, before it is serialized and rebuilt.
    layout.normalize();

    LOG.info("new layout: " + LayoutSerializer.toText(layout));

    relayout();
  }

  private void setControlShown(boolean shown, String key) {
    ViewContainer control = (ViewContainer) Assertions.requireNotNull(controls.get(key));
    // A non-applicable view is never hidden here, but it may still be shown.
    if (!shown && !control.view.isClosable()) {
      return;
    }

    DockLeaf leaf = Assertions.requireNotNull(control.state);
    if (leaf.isShown() == shown) {
      return;
    }

    // While maximized the widgets show a single view, so its sizes are not stored and the full
    // layout is restored instead.
    if (activeKey != null) {
      activeKey = null;
    } else {
      refreshSizes();
    }
    leaf.setShown(shown);

    relayout();
  }

  /**
   * Shows the given control.
   *
   * @return true when display changed
   */
  private boolean activate(@NotNull String key) {
    return dock(key, true);
  }

  final void setMaximized(@Nullable String controlKey) {
    if (Objects.equals(activeKey, controlKey)) {
      return;
    }

    if (controlKey != null) {
      Assertions.requireNotNull((ViewContainer) controls.get(controlKey));
      refreshSizes();

      activeKey = controlKey;
      // Maximizing shows a temporary one-item tree; the stored layout is kept so that restoring it
      // brings back the previous arrangement.
      LayoutNode ln = LayoutSerializer.newGroup();
      ln.addItem(controlKey, 0, 0, true);
      layoutTree(ln);
    } else {
      activeKey = null;
      relayout();
    }
  }

  final void hideControl(@NotNull String key) {
    setControlShown(false, key);

    WidgetUtils.restoreFocus(rootFolder);
  }

  private void updateMaxHeight() {
    maxFolderHeight = 0;

    for (ViewContainer container : (Collection<ViewContainer>) controls.values()) {
      if (container.content == null) continue;

      Point size = Sizes.preferredSize(container.content);
      maxFolderHeight = Math.max(maxFolderHeight, size.y);
    }
    rootFolder.getShell().layout();
  }

  @Nullable
  private String getFocusedKey() {
    Display display = rootFolder.getDisplay();
    Control focused = display.getFocusControl();
    if (focused == null) {
      return null;
    }

    return findKey(focused);
  }

  /**
   * Layouts the current layout item.
   */
  private void relayout() {
    layoutTree(layout);
  }

  /**
   * Rebuilds the UI for the given layout node.
   */
  private void layoutTree(@NotNull LayoutNode node) {
    LOG.info("layout: " + LayoutSerializer.toText(node));
    layoutBuilder.cancelDrag();
    // The event handler visits the source tree before the rebuild; the widgets are then built from
    // a copy.
    node.traverse(new DockingEventHandler(this));

    rootFolder.setRedraw(false);
    try {
      // Controls are moved to the hidden host before the children are disposed, so disposing the
      // folders does not dispose the views.
      detachAll();
      disposeChildren();

      LayoutNode newLayout = LayoutSerializer.copy(node);

      // The map is cleared here and linkComposite refills it while the folders are built.
      composites.clear();
      Map ids = new HashMap();
      Map composites = new HashMap();
      composites.put(newLayout, rootFolder);

      FolderBuilder folderBuilder =
          new FolderBuilder(this, ids, node, composites);
      newLayout.traverse(folderBuilder);

      rootFolder.layout(true, true);
    } finally {
      rootFolder.setRedraw(true);
    }

    notifyLayoutChanged();
  }

  final void linkComposite(String key, Composite parent, LayoutNode root) {
    LayoutItem item = LayoutSerializer
    .findItem(key, root)
    .getParent();

    // Walks up from the leaf's group and the widget parent together, mapping each composite to its
    // node; a composite already mapped must point to the same node, and the walk has to end at the
    // root folder.
    while (item != root) {
      Assertions.requireNotNull(item);
      Assertions.requireNotNull(parent);

      LayoutItem parentItem = (LayoutItem) composites.get(parent);
      if (parentItem == null) {
        composites.put(parent, item);
      } else {
        Assertions.assertTrue(parentItem == item);
      }

      item = item.getParent();
      parent = parent.getParent();
    }

    Assertions.assertTrue(parent == rootFolder);
  }

  /**
   * Detaches all controls from the view.
   */
  private void detachAll() {
    for (ViewContainer container : (Collection<ViewContainer>) controls.values()) {
      container.reparent(hiddenHost);
    }
  }

  private void disposeChildren() {
    for (Control child : rootFolder.getChildren()) {
      if (child != hiddenHost) {
        child.dispose();
      }
    }
  }

  /**
   * Updates the weight and size properties of all nodes for the elements contained in the given
   * folder.
   */
  private void updateSizes(@NotNull SashPane sashPane, @Nullable Control keepSize) {
    sashPane.updateWeights();

    Point size = sashPane.getSize();
    // 0x100 is SWT.HORIZONTAL; the sash weight is then the extent along one axis and the pane size
    // the other.
    boolean vertical = (sashPane.getOrientation() & 0x100) != 0;
    int other = Math.max(0, vertical ? size.y : size.x);

    for (Control child : sashPane.getChildren()) {
      if (!child.getVisible()) {
        continue;
      }

      // With keepSize set, only that child's leaves are updated, but every child is still recursed
      // into.
      if (keepSize == null || child == keepSize) {
        Set<DockLeaf> leaves = findLeaves(child);
        if (leaves.size() > 0) {
          int weight = sashPane.getWeight(child);
          for (DockLeaf leaf : leaves) {
            if (vertical) {
              leaf.setWeightX(weight);
              leaf.setWeightY(other);
            } else {
              leaf.setWeightX(other);
              leaf.setWeightY(weight);
            }
          }
        }
      }

      if (child instanceof SashPane) {
        SashPane childSashPane = (SashPane) child;
        updateSizes(childSashPane, keepSize);
      } else if (child instanceof DockTabFolder) {
        DockTabFolder itemFolder = (DockTabFolder) child;
        DockTab item =
            Assertions.requireNotNull(
                itemFolder.getSelectedTab());
        ViewContainer container = findDockControl(item);
        // Records which tab each folder currently shows, so the rebuild selects it again.
        container.state.getParent().setSelectedId(container.state.getId());
      }
    }
  }

  @NotNull
  private DockLeaf getLeaf(@NotNull String key) {
    ViewContainer control = (ViewContainer) controls.get(key);
    if (control == null) {
      throw new LocalizedException(key);
    }
    return Assertions.requireNotNull(control.state);
  }

  @NotNull
  private Set findLeaves(@NotNull Control content) {
    if (!(content instanceof DockTabFolder)) {
      return Collections.emptySet();
    }

    Set res = null;
    for (Map.Entry<String, ViewContainer> entry :
        (Set<Map.Entry<String, ViewContainer>>) controls.entrySet()) {
      ViewContainer control = entry.getValue();
      if (control.slot == null || control.getHost() != content) {
        continue;
      }

      if (res == null) {
        res = new HashSet();
      }
      res.add(control.state);
    }

    // Leaves of tabs whose host is this folder; empty for anything that is not a tab folder.
    return res != null ? Collections.unmodifiableSet(res) : Collections.emptySet();
  }

  private ViewContainer findDockControl(@NotNull DockTab tab) {
    for (Map.Entry<String, ViewContainer> entry :
        (Set<Map.Entry<String, ViewContainer>>) controls.entrySet()) {
      ViewContainer control = entry.getValue();
      if (control.slot == null || control.slot != tab) {
        continue;
      }

      return control;
    }

    throw new BugException("no dockControl for item " + tab.getTitle());
  }

  private SashPane createFolder(boolean vertical, Composite parent) {
    // The orientations are crossed: vertical nodes use SWT.HORIZONTAL sashes.
    int style = (vertical ? SWT.HORIZONTAL : SWT.VERTICAL) | SWT.SMOOTH;
    return new SashPane(parent, style);
  }

  final void notifyLayoutChanged() {
    for (LayoutChangeListener l : (List<LayoutChangeListener>) listeners) {
      l.layoutChanged();
    }
  }

  @Nullable
  private String findKey(@NotNull Control control) {
    Map keyMap = buildKeyMap();

    // Walks up the parents, so a nested child resolves to the view that contains it.
    while (control != null) {
      String key = (String) keyMap.get(control);
      if (key != null) {
        return key;
      }

      control = control.getParent();
    }

    return null;
  }

  private Map buildKeyMap() {
    Map map = new HashMap();

    for (Map.Entry<String, ViewContainer> entry :
        (Set<Map.Entry<String, ViewContainer>>) controls.entrySet()) {
      String key = entry.getKey();
      ViewContainer control = entry.getValue();
      map.put(control.wrapper, key);
      if (control.content != null) {
        map.put(control.content, key);
      }
    }

    return map;
  }
}
