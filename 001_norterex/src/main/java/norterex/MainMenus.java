/*
 * Builds the application's menu bar model once, in the constructor, with one ShortcutRegistry
 * shared by every menu builder so that action items and their labels land in a single registry.
 * The constructor registers the top-level menus, then adds the Changes and Commits hamburger items
 * and the repository, branch and context entries. Last, it collects menu paths into the lookup
 * that getLabels returns. runTool attaches the finished bar to a window's shell with that window's
 * handlers. createHandler builds panel content whose options replay the Changes hamburger menu
 * through a MenuCommandHandler.
 */
package norterex;

import java.util.Map;

import com.miratra.norterex.ActionIds;
import com.miratra.norterex.Icons;
import org.jetbrains.annotations.NotNull;

public final class MainMenus {
   /**
    * Exposed through getActions, and created first because every menu builder below receives it as
    * the registrar for its items.
    */
   private final ShortcutRegistry actions;
   private final MenuBarModel menuBar;
   /**
    * Looks up an item's menu path in the map collected at the end of construction; an item without
    * a collected path yields null.
    */
   private final MenuItemNamer labels;
   /**
    * The Changes hamburger menu, kept so that createHandler can replay it into each panel's option
    * view.
    */
   private final MenuModel toolbar;

   public MainMenus(ActionNamer names) {
      this.actions = new ShortcutRegistry();
      this.menuBar = new MenuBarModel();
      this.menuBar.register(MainMenuFactory.createRepositoryMenu(this.actions, names));
      this.menuBar.register(this.buildMainToolbar(this.actions, names));
      this.menuBar.register(this.buildLogMenu(this.actions, names));
      this.menuBar.register(MainMenuFactory.buildHistoryMenu(this.actions, names));
      this.menuBar.register(MainMenuFactory.buildChangesMenu(this.actions, names));
      this.menuBar.register(MainMenuFactory.buildIntegrationMenu(this.actions, names));
      this.menuBar.register(MainMenuFactory.buildOpenMenu(this.actions, true, names));
      this.menuBar.register(this.buildToolsMenu());
      this.menuBar.register(this.buildReviewMenu(this.actions, names));
      this.menuBar.register(MainMenuFactory.buildAdvancedMenu(this.actions, names));
      MenuModel m2 = this.buildWindowMenu(this.actions, names);
      this.menuBar.register(m2);
      this.menuBar.register(MainMenuFactory.buildSettingsMenu(this.actions, names));
      // Creates the Changes hamburger item on the already filled menu bar and keeps its model as
      // the toolbar field that createHandler later replays.
      this.toolbar = this.buildChangesMenu(this.menuBar, this.actions, names);
      // Receives only the registry and the namer, not the menu bar.
      ChangesActions.addContextMenuItems(true, this.actions, names);
      MainMenuFactory.addRepositoriesMenu(this.menuBar, this.actions, names);
      MainMenuFactory.addBranchesMenu(this.menuBar, this.actions, names);
      this.buildCommitsMenu(this.menuBar, this.actions, names);
      MainMenuFactory.addRepositoriesContextMenu(this.menuBar, this.actions, names);
      // Configures CommitViewPanel's entries in the same shared registry that getActions exposes.
      CommitViewPanel.configure(this.actions);
      // Labels of the actions that the log windows offer in the graph's context menu only.
      this.actions.register(ActionIds.revealCommitWithHead, "Compare with HEAD");
      this.actions.register(ActionIds.revealCommitExtend, "Compare with Selected Commit");
      this.actions.register(ActionIds.branchSplitFiles, RebaseStrings.getSplitOffFilesMenuLabel());
      // Collected last, once every menu, every hamburger item and the three explicit labels above
      // are in place.
      Map paths = MenuPathVisitor.collectPaths(this.menuBar, this.actions, "log");
      this.labels = item -> (String)paths.get(item);
   }

   public ShortcutRegistry getActions() {
      return this.actions;
   }

   /**
    * Attaches the menu bar to the window's shell. The window first registers its own handlers into
    * a fresh HandlerRegistry, and then currentTab is registered under "tools", the same id that
    * buildToolsMenu adds to the Tools menu. Each call starts from a new registry.
    */
   public void runTool(
      @NotNull ActionRegistry dispatcher, @NotNull ToolMenuBuilder currentTab, @NotNull FrameWindow window
   ) {
      HandlerRegistry decorators = new HandlerRegistry();
      window.registerWindows(decorators);
      decorators.register("tools", currentTab);
      this.menuBar.attachToShell(dispatcher, decorators, window.getShell());
   }

   public MenuItemNamer getLabels() {
      return this.labels;
   }

   /**
    * Returns panel content that, for each panel it is applied to, binds the navigation toolbar
    * items to the dispatcher. It also adds an options view that is filled by walking the Changes
    * hamburger menu with a MenuCommandHandler, so separators and the actions the dispatcher finds
    * appear there.
    */
   @NotNull
   public PanelContent createHandler(ActionRegistry dispatcher) {
      // One ToolbarModel is filled once here and shared by every panel the returned content is
      // applied to.
      ToolbarModel registry = new ToolbarModel();
      // The toolbar holds the change navigation items.
      CompareActions.addNavigationItems(registry);
      return panel -> {
         registry.bindItemsTo(panel, dispatcher);
         panel.addOptions(view -> this.toolbar.accept(new MenuCommandHandler(this, view, dispatcher)));
      };
   }

   /**
    * Built under the main-toolbar title, in this order: search and filter items, copy items and
    * fixup, output clearing, child and parent navigation, forget, then toolbar configuration.
    * Preferences is added only off macOS.
    */
   private MenuModel buildMainToolbar(ActionRegistrar directives, ActionNamer refs) {
      MenuModel menu = new MenuModel(Flags.mainToolbar());
      menu.addActionItem(ActionIds.revealCommit, refs, directives);
      menu.addActionItem(ActionIds.findObject, refs, directives);
      menu.addActionItem(FindActionContribution.findActionKey, refs, directives);
      menu.addActionItem(ActionIds.filterCommits, refs, directives);
      menu.addActionItem(ActionIds.filterFiles, refs, directives);
      // Two separators in a row leave an empty group.
      menu.addSeparator();
      menu.addActionItem(ActionIds.copyCommitMessage, refs, directives);
      menu.addActionItem(ActionIds.copyCommitId, refs, directives);
      menu.addActionItem(ActionIds.copyPath, refs, directives);
      menu.addActionItem(ActionIds.copyRelativePath, refs, directives);
      menu.addActionItem(ActionIds.copyName, refs, directives);
      menu.addActionItem(ActionIds.fixup, refs, directives);
      menu.addSeparator();
      OutputPane.clearOutput(ActionIds.clearOutput, menu, directives, refs);
      menu.addSeparator();
      menu.addActionItem(ActionIds.gotoChildrenCommit, refs, directives);
      menu.addActionItem(ActionIds.gotoParentsCommit, refs, directives);
      menu.addSeparator();
      menu.addActionItem(ActionIds.forgetCommit, refs, directives);
      menu.addSeparator();
      menu.addSeparator();
      menu.addActionItem(ActionIds.configureToolbar, refs, directives);
      if (!Platform2.isMacOs()) {
         menu.addActionItem(ActionIds.preferences, refs, directives);
      }

      return menu;
   }

   /**
    * Diff preferences come first, then Refresh with its own icon, label and tooltip, then toolbar
    * visibility, the anchor commit and BaseWindow's full-screen item, with each group split by
    * separators.
    */
   private MenuModel buildLogMenu(ActionRegistrar handlers, ActionNamer actionRefs) {
      MenuModel menu = new MenuModel(Flags.log());
      DiffPanel.bindPreferences(menu, handlers, actionRefs);
      menu.addSeparator();
      menu.addActionItem(ActionIds.refresh, actionRefs, handlers)
         .setIconAndText(Icons.getRefreshImage(), "Refresh", "Refresh the log view.");
      menu.addSeparator();
      menu.addActionItem(ActionIds.viewToolBar, actionRefs, handlers);
      menu.addSeparator();
      menu.addActionItem(ActionIds.viewSetAnchorCommit, actionRefs, handlers);
      BaseWindow.addFullScreenItem(menu, handlers, actionRefs);
      return menu;
   }

   /**
    * Unlike the top-level builders, it asks the menu bar for a new "Changes" hamburger item
    * instead of constructing a MenuModel, so the caller does not register the result. The model is
    * returned so that it can become the toolbar field.
    */
   private MenuModel buildChangesMenu(MenuBarModel sink, ActionRegistrar directives, ActionNamer refs) {
      MenuModel menu = sink.newHamburgerItem("Changes");
      DiffPanel.bindMainPreferences(menu, directives, refs);
      menu.addSeparator();
      DiffPanel.bindViewPreferences(menu, directives, refs);
      DiffPanel.bindLayoutPreferences(menu, directives, refs);
      menu.addSeparator();
      EditorActions.registerViewActions(menu, directives, refs);
      return menu;
   }

   /**
    * Also creates a hamburger item, "Commits", and returns nothing, so only the bar holds this
    * model. Its items run without separators: back and home navigation with icons and tooltips,
    * four coloring modes, three sort orders, three subtree merge options, then the first-parent,
    * topological, tracked-remote and permanent working-tree options.
    */
   private void buildCommitsMenu(MenuBarModel sink, ActionRegistrar directives, ActionNamer refs) {
      MenuModel menuName = sink.newHamburgerItem("Commits");
      menuName.addActionItem(ActionIds.revealPrevCommit, refs, directives)
         .setIconAndTooltip(Icons.getSmallRevealCommitImage(), "Go back to previous graph selection.");
      menuName.addActionItem(ActionIds.revealHomeCommit, refs, directives)
         .setIconAndTooltip(Icons.getSmallRevealWorkingtreeImage(), "Reveal HEAD/working tree in graph.");
      menuName.addActionItem(ActionIds.logCommitsColoringDefault, refs, directives);
      menuName.addActionItem(ActionIds.logCommitsColoringBranch, refs, directives);
      menuName.addActionItem(ActionIds.logCommitsColoringMerge, refs, directives);
      menuName.addActionItem(ActionIds.logCommitsColoringLegacy, refs, directives);
      menuName.addActionItem(ActionIds.sortCommitsMergeParentsBeforeFirstParents, refs, directives);
      menuName.addActionItem(ActionIds.sortCommitsFirstParentsBeforeMergeParents, refs, directives);
      menuName.addActionItem(ActionIds.sortCommitsAsIs, refs, directives);
      menuName.addActionItem(ActionIds.subtreeIncludeMergesChangedOnly, refs, directives);
      menuName.addActionItem(ActionIds.subtreeIncludeMergesChangedAdded, refs, directives);
      menuName.addActionItem(ActionIds.subtreeIncludeMergesInsignificant, refs, directives);
      menuName.addActionItem(ActionIds.logShowOnlyFirstParents, refs, directives);
      menuName.addActionItem(ActionIds.logTopoFiltering, refs, directives);
      menuName.addActionItem(ActionIds.includeTrackedRemoteBranches, refs, directives);
      menuName.addActionItem(ActionIds.logWorkingTreeIndexPermanent, refs, directives);
   }

   /**
    * Holds no items of its own, only the "tools" id; runTool registers the current tab's builder
    * under that same id.
    */
   private MenuModel buildToolsMenu() {
      MenuModel menu = new MenuModel(Flags.toolsMenuTitle());
      menu.addId("tools");
      return menu;
   }

   /**
    * Sync, Configure and Dump Database get fixed labels through addActionItemWithLabel instead of
    * the namer, and Configure's label passes through UiStrings.ellipsize.
    */
   private MenuModel buildReviewMenu(ActionRegistrar handlers, ActionNamer refs) {
      MenuModel sink = new MenuModel(Flags.reviewMenuTitle());
      sink.addActionItem(ActionIds.reviewPullRequestCreate, refs, handlers);
      sink.addActionItem(ActionIds.reviewCommentCreate, refs, handlers);
      sink.addSeparator();
      sink.addActionItem(ActionIds.previewCommentNext, refs, handlers);
      sink.addActionItem(ActionIds.previewCommentPrevious, refs, handlers);
      sink.addSeparator();
      sink.addActionItemWithLabel(ActionIds.reviewSync, "Sync", handlers)
         .setIconAndTooltip(Icons.getSmallGithubRefreshImage(), "Sync with remote server.");
      sink.addSeparator();
      sink.addActionItem(ActionIds.reviewShowClosedPullRequests, refs, handlers);
      sink.addSeparator();
      sink.addActionItemWithLabel(ActionIds.reviewConfigure, UiStrings.ellipsize("Configure"), handlers);
      sink.addActionItemWithLabel(ActionIds.reviewDumpDatabase, "Dump Database", handlers);
      return sink;
   }

   /**
    * Window items without a namer label take fixed strings or HistoryLabels and Flags lookups; the
    * menu ends with a separator and the "windows" id.
    */
   private MenuModel buildWindowMenu(ActionRegistrar actions, ActionNamer actionRefs) {
      MenuModel menu = new MenuModel(Flags.getWindowLabel());
      // The New Window item is left out on macOS, so the window menu starts with the new standard
      // window item there.
      if (!Platform2.isMacOs()) {
         MainMenuFactory.addNewWindowItem(menu, actions, actionRefs);
      }

      menu.addActionItem(ActionIds.newStandardWindow, actionRefs, actions);
      menu.addActionItem(ActionIds.windowWorkingTree, actionRefs, actions);
      // BaseWindow inserts its window buttons between the working-tree item and maximize/restore.
      BaseWindow.addWindowButtons(menu, actions, actionRefs);
      menu.addActionItem(ActionIds.windowMaximizeRestore, actionRefs, actions);
      menu.addActionItem(ActionIds.windowHideView, actionRefs, actions);
      menu.addSeparator();
      menu.addActionItemWithLabel(ActionIds.windowDirectories, "Repositories", actions);
      menu.addActionItemWithLabel(ActionIds.windowBranches, "Branches", actions);
      menu.addActionItemWithLabel(ActionIds.windowFiles, HistoryLabels.getFilesLabel(), actions);
      menu.addActionItemWithLabel(ActionIds.windowChanges, "Changes", actions);
      menu.addActionItemWithLabel(ActionIds.windowGraph, HistoryLabels.getGraphLabel(), actions);
      menu.addActionItemWithLabel(ActionIds.windowCommit, HistoryLabels.getCommitLabel(), actions);
      menu.addActionItemWithLabel(ActionIds.windowOutput, Flags.getOutputLabel(), actions);
      menu.addActionItemWithLabel(ActionIds.windowComments, HistoryLabels.getCommentsLabel(), actions);
      menu.addActionItemWithLabel(ActionIds.windowDebugLog, HistoryLabels.getDebugLogLabel(), actions);
      menu.addSeparator();
      menu.addActionItem(ActionIds.windowLayoutReset, actionRefs, actions);
      menu.addActionItem(ActionIds.windowLayoutSetMain, actionRefs, actions)
         .setIconAndText(Icons.getPerspectiveMainImage(), "Main", "Switch to the Main perspective.");
      menu.addActionItem(ActionIds.windowLayoutSetReview, actionRefs, actions)
         .setIconAndText(Icons.getPerspectiveReviewImage(), "Review", "Switch to the Review perspective.");
      menu.addSeparator();
      menu.addId("windows");
      return menu;
   }
}
