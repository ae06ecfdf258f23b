/*
 * Defines the log window's pane layout and adapts stored layouts to it. The constructor rewrites
 * the stored main and review layouts so that each contains a debug-log pane and has the message
 * item selected. createLayout builds the default tree for either page. applyLayout forces the
 * graph pane visible, hides the debug log unless StatLog is enabled, and records the applied
 * layout name when usage stats are present.
 */
package norterex;

import java.io.IOException;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class LogPerspectivePanel extends MainReviewTabs {
   @Nullable
   private final UsageStats logPerspective;

   public LogPerspectivePanel(@NotNull Composite parent, @NotNull PerspectivePreferences preferences, @Nullable UsageStats logPerspective) {
      super(parent, preferences);
      this.logPerspective = logPerspective;
      String main = preferences.get("main");
      // Keys with no stored layout are skipped.
      if (main != null) {
         preferences.put("main", this.withDebugLog(main));
      }

      String review = preferences.get("review");
      if (review != null) {
         preferences.put("review", this.withDebugLog(review));
      }

   }

   @Override
   protected LayoutNode createMainPage() {
      return createLayout(false);
   }

   @Override
   protected LayoutNode createReviewPage() {
      return createLayout(true);
   }

   @Override
   protected void applyLayout(LayoutNode root, String layout) {
      // The graph pane is shown before the base class applies the layout, whatever the layout
      // itself says.
      LayoutSerializer.findItem("graph", root).setShown(true);
      if (!StatLog.ENABLED) {
         LayoutSerializer.findItem("debug-log", root).setShown(false);
      }

      super.applyLayout(root, layout);
      if (this.logPerspective != null) {
         this.logPerspective.recordInvocation("log.perspective." + layout);
      }

   }

   /**
    * A layout without a debug-log pane gets one appended before parsing; if parsing then fails,
    * the text with the appended pane is still returned.
    */
   private String withDebugLog(String layout) {
      if (!layout.contains("debug-log")) {
         layout = layout + "[-1x1:debug-log ]";
      }

      try {
         LayoutNode node = LayoutSerializer.parse(layout);
         node.selectItem("message");
         layout = LayoutSerializer.toText(node);
      } catch (IOException e) {
         // an unparsable layout is kept as it is
      }

      return layout;
   }

   /**
    * Places repositories and branches beside a workspace made of the graph, switchable details and
    * files groups, and the changes pane. The review page differs only in two sizes: the graph item
    * gets 1 rather than 4, and the changes item gets 4 rather than 2, in the third argument.
    */
   @NotNull
   private static LayoutNode createLayout(boolean review) {
      LayoutNode graphArea = new LayoutNode();
      graphArea.addItem("graph", 4, review ? 1 : 4, true);
      ItemGroup detailsGroup = new ItemGroup();
      detailsGroup.addNamedItem("details", 2, 1, true);
      detailsGroup.addNamedItem("output", 1, 1, false);
      detailsGroup.addNamedItem("debug-log", 1, 1, false);
      ItemGroup filesGroup = new ItemGroup();
      filesGroup.addNamedItem("files", 2, 2, true);
      filesGroup.addNamedItem("comments", 2, 1, true);
      LayoutNode detailsArea = new LayoutNode();
      detailsArea.addChoice(detailsGroup);
      detailsArea.addChoice(filesGroup);
      graphArea.addGroup(detailsArea);
      LayoutNode workspaceArea = LayoutSerializer.newGroup();
      workspaceArea.addGroup(graphArea);
      workspaceArea.addItem("changes", 4, review ? 4 : 2, true);
      LayoutNode node1 = LayoutSerializer.newGroup();
      LayoutNode navigationArea = new LayoutNode();
      navigationArea.addItem("repositories", 1, 1, true);
      navigationArea.addItem("branches", 1, 1, true);
      node1.addGroup(navigationArea);
      node1.addGroup(workspaceArea);
      LayoutNode root = new LayoutNode();
      root.addGroup(node1);
      return root;
   }
}
