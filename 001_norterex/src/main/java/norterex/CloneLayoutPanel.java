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
  public static void saveLayout(Preferences2 preferences, boolean showSuppressMessage) {
    String data = SaxHandlerFactory.wrap(createDefaultLayout(showSuppressMessage));
    preferences.put("main", data);
  }

  public CloneLayoutPanel(@NotNull Composite parent, @NotNull Preferences2 preferences) {
    super(parent, preferences);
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
    reviewPageItems.addPanel("directories", 2, 1, true);
    reviewPageItems.addPanel("files", 7, 1, true);
    reviewPageItems.addPanel("message", 3, 1, true);
    LayoutNode reviewPageMainItems = new LayoutNode();
    reviewPageMainItems.addPanel("branches", 1, 1, false);
    reviewPageMainItems.addPanel("outgoing", 3, 1, false);
    reviewPageMainItems.addPanel("output", 3, 1, false);
    LayoutNode panelPlacementRoot = SaxHandlerFactory.create();
    panelPlacementRoot.addChild(reviewPageItems);
    // Weight 10 against 2, 7 and 3 makes changes the widest panel.
    panelPlacementRoot.addPanel("changes", 10, 3, true);
    panelPlacementRoot.addChild(reviewPageMainItems);
    return panelPlacementRoot;
  }

  /**
   * Builds the default tree; only the message panel's last flag follows the argument.
   */
  private static LayoutNode createDefaultLayout(boolean showSuppressMessage) {
    LayoutNode directoriesNode = new LayoutNode();
    directoriesNode.addPanel("directories", 2, 3, true);
    directoriesNode.addPanel("branches", 1, 2, true);
    LayoutNode fileNamesNode = new LayoutNode();
    fileNamesNode.addPanel("files", 7, 2, true);
    // Saved layouts pass the caller's flag; the main page always passes true.
    fileNamesNode.addPanel("message", 3, 1, showSuppressMessage);
    LayoutNode changesNode = new LayoutNode();
    changesNode.addPanel("outgoing", 3, 1, true);
    // Output is added with false here, unlike outgoing beside it.
    changesNode.addPanel("output", 3, 1, false);
    LayoutNode diffAndLogInnerNode = new LayoutNode();
    diffAndLogInnerNode.addChild(fileNamesNode);
    diffAndLogInnerNode.addPanel("changes", 10, 2, true);
    diffAndLogInnerNode.addChild(changesNode);
    LayoutNode panelPlacementInnerRoot = new LayoutNode();
    panelPlacementInnerRoot.addChild(directoriesNode);
    panelPlacementInnerRoot.addChild(diffAndLogInnerNode);
    LayoutNode panelPlacementRoot = SaxHandlerFactory.create();
    panelPlacementRoot.addChild(panelPlacementInnerRoot);
    return panelPlacementRoot;
  }
}
