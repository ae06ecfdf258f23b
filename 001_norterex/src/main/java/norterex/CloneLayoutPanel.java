package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * Layout with the default main page and a separate review page.
 */
public final class CloneLayoutPanel extends MainReviewTabs {
  /**
   * Stores the default main layout under the "main" key, replacing any earlier one.
   */
  public static void saveLayout(PerspectivePreferences preferences, boolean showSuppressMessage) {
    String data = LayoutSerializer.toText(createDefaultLayout(showSuppressMessage));
    preferences.put("main", data);
  }

  public CloneLayoutPanel(@NotNull Composite parent, @NotNull PerspectivePreferences preferences) {
    super(parent, preferences);
  }

  /**
   * Toggles the focused view between normal and maximized mode.
   */
  public Action createMaximizeAction() {
    return createMaximizeToggle();
  }

  /**
   * Checkable action that switches to the perspective with the given id ("main" or "review").
   */
  public Action createLayoutAction(@NotNull String perspectiveId) {
    return createToggleAction(perspectiveId);
  }

  /**
   * Replaces the current perspective with its default layout.
   */
  public Action createResetAction() {
    return createActivateAction();
  }

  /**
   * Hides the focused view.
   */
  public Action createHideAction() {
    return createHideFocusedViewAction();
  }

  /**
   * Shows the view with the given id, docking it again if it is hidden.
   */
  public Action createShowViewAction(@NotNull String viewId) {
    return createShowNamedViewAction(viewId);
  }

  /**
   * Shows the view with the given id at once, docking it again if it is hidden.
   */
  public void activate(@NotNull String viewId) {
    dockManager.showControl(viewId);
  }

  protected LayoutNode createMainPage() {
    return createDefaultLayout(true);
  }

  /**
   * Review page: a directories/files/message column, a wide changes panel, then
   * branches/outgoing/output.
   */
  protected LayoutNode createReviewPage() {
    LayoutNode reviewPageItems = new LayoutNode();
    reviewPageItems.addItem("directories", 2, 1, true);
    reviewPageItems.addItem("files", 7, 1, true);
    reviewPageItems.addItem("message", 3, 1, true);
    LayoutNode reviewPageMainItems = new LayoutNode();
    reviewPageMainItems.addItem("branches", 1, 1, false);
    reviewPageMainItems.addItem("outgoing", 3, 1, false);
    reviewPageMainItems.addItem("output", 3, 1, false);
    LayoutNode panelPlacementRoot = LayoutSerializer.newGroup();
    panelPlacementRoot.addGroup(reviewPageItems);
    // Weight 10 against 2, 7 and 3 makes changes the widest panel.
    panelPlacementRoot.addItem("changes", 10, 3, true);
    panelPlacementRoot.addGroup(reviewPageMainItems);
    return panelPlacementRoot;
  }

  /**
   * Builds the default tree; only the message panel's last flag follows the argument.
   */
  private static LayoutNode createDefaultLayout(boolean showSuppressMessage) {
    LayoutNode directoriesNode = new LayoutNode();
    directoriesNode.addItem("directories", 2, 3, true);
    directoriesNode.addItem("branches", 1, 2, true);
    LayoutNode fileNamesNode = new LayoutNode();
    fileNamesNode.addItem("files", 7, 2, true);
    // Saved layouts pass the caller's flag; the main page always passes true.
    fileNamesNode.addItem("message", 3, 1, showSuppressMessage);
    LayoutNode changesNode = new LayoutNode();
    changesNode.addItem("outgoing", 3, 1, true);
    // Output is added with false here, unlike outgoing beside it.
    changesNode.addItem("output", 3, 1, false);
    LayoutNode diffAndLogInnerNode = new LayoutNode();
    diffAndLogInnerNode.addGroup(fileNamesNode);
    diffAndLogInnerNode.addItem("changes", 10, 2, true);
    diffAndLogInnerNode.addGroup(changesNode);
    LayoutNode panelPlacementInnerRoot = new LayoutNode();
    panelPlacementInnerRoot.addGroup(directoriesNode);
    panelPlacementInnerRoot.addGroup(diffAndLogInnerNode);
    LayoutNode panelPlacementRoot = LayoutSerializer.newGroup();
    panelPlacementRoot.addGroup(panelPlacementInnerRoot);
    return panelPlacementRoot;
  }
}
