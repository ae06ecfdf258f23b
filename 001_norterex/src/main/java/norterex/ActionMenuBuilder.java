/*
 * Builds the application's whole menu structure once, in the constructor, into a menu bar model
 * and a shared shortcut registry. The constructor registers the top-level menus, builds a separate
 * "Changes" hamburger menu, adds context menus and handlers, and registers extra action labels.
 * Only after all of that does it collect a map of menu paths, which backs the localizer.
 * executeAction later attaches the finished bar to a window shell with its handlers.
 * createActionHandler gives panels content that replays the "Changes" menu into their own options
 * menus.
 */
package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

import com.miratra.norterex.ActionIds;
import com.miratra.norterex.Icons;

public final class ActionMenuBuilder {

  /**
   * One registry is passed to every menu factory and helper below, so all menus and extra labels
   * end up registered in the same place. It is also the registry handed out by getActions.
   */
  private final ShortcutRegistry actions = new ShortcutRegistry();
  private final MenuBarModel menuBar = new MenuBarModel();
  private final MenuItemNamer localizer;
  /**
   * Created from the bar by newHamburgerItem rather than passed to register; it is only used again
   * when createActionHandler copies it into panel menus.
   */
  private final MenuModel rootMenu;

  /**
   * Menus are passed to register one after another in this sequence. Each builder call needs the
   * same registry and namer so its items are recorded in actions.
   */
  public ActionMenuBuilder(ActionNamer actionNamer) {
    menuBar.register(createMainMenu(actionNamer));
    menuBar.register(createRepositoryMenu(actions, actionNamer));
    menuBar.register(createLocalMenu(actions, actionNamer));
    menuBar.register(MainMenuFactory.buildHistoryMenu(actions, actionNamer));
    menuBar.register(MainMenuFactory.buildChangesMenu(actions, actionNamer));
    menuBar.register(createBranchMenu(actions, actionNamer));
    menuBar.register(MainMenuFactory.buildOpenMenu(actions, true, actionNamer));
    menuBar.register(createToolsMenu());
    menuBar.register(MainMenuFactory.buildAdvancedMenu(actions, actionNamer));
    menuBar.register(createWindowMenu(actions, actionNamer));
    menuBar.register(MainMenuFactory.buildSettingsMenu(actions, actionNamer));
    menuBar.register(MainMenuFactory.buildHelpMenu(actions, actionNamer));
    // Built after every register call, so the hamburger item is created on a bar that already
    // holds all top-level menus.
    this.rootMenu = createChangesMenu(menuBar, actions, actionNamer);

    ChangesActions.addContextMenuItems(true, actions, actionNamer);
    MainMenuFactory.addRepositoriesMenu(menuBar, actions, actionNamer);
    MainMenuFactory.addRepositoriesContextMenu(menuBar, actions, actionNamer);
    LocalCommitPanel.registerHandlers(actions);

    // These ids get fixed labels registered straight into the registry instead of names from
    // actionNamer through a menu item.
    actions.register(ActionIds.reviewPullRequestCreate, "Create Pull Request");
    actions.register(ActionIds.reviewPullRequestApprove, "Approve");
    actions.register(ActionIds.reviewPullRequestClose, "Close");
    actions.register(ActionIds.reviewPullRequestDropLocal, "Drop Local");
    actions.register(ActionIds.reviewPullRequestFetch, "Fetch");

    // Both the ref and the file browser actions are given the same "Open in GitHub" label.
    actions.register(ActionIds.stdProviderOpenRefInBrowser, "Open in GitHub");
    actions.register(ActionIds.stdProviderOpenFileInBrowser, "Open in GitHub");
    actions.register(ActionIds.stdCiResultOpenInBrowser, "Open CI Result");
    actions.register(ActionIds.showInMyHistory, "Show in My History");
    actions.register(ActionIds.branchSplitFiles, RebaseStrings.getSplitOffFilesMenuLabel());

    // Must run last: paths are collected from the bar and registry as they stand now, so anything
    // registered after this line would be missing from the map. The lookup casts the raw map's
    // value to String, and Map.get returns null for an unknown key.
    final Map paths = MenuPathVisitor.collectPaths(menuBar, actions, "std");
    this.localizer = (key) -> (String) paths.get(key);
  }

  public ShortcutRegistry getActions() {
    return actions;
  }

  /**
   * Each call builds a new handler registry. The owner's window handlers go in first, then the
   * tool menu builder under "tools", the id given to the tools menu in createToolsMenu. Only then
   * is the bar attached to the owner's shell.
   */
  public void executeAction(
    @NotNull ActionRegistry actions,
    @NotNull ToolMenuBuilder toolMenu,
    @NotNull FrameWindow owner
  ) {
    final HandlerRegistry handlers = new HandlerRegistry();
    owner.registerWindows(handlers);
    handlers.register("tools", toolMenu);
    menuBar.attachToShell(actions, handlers, owner.getShell());
  }

  public MenuItemNamer getLocalizer() {
    return localizer;
  }

  @NotNull
  public PanelContent createActionHandler(ActionRegistry actions) {
    final ToolbarModel toolbarModel = new ToolbarModel();
    // The toolbar holds the change navigation items.
    CompareActions.addNavigationItems(toolbarModel);
    // The lambda's menuBar parameter hides the field of the same name, so both calls below act on
    // the panel's bar, not on the application menu bar.
    final PanelContent handler = (menuBar) -> {
      toolbarModel.bindItemsTo(menuBar, actions);
      menuBar.addOptions((menu) -> {
        // A new callback is made for every options menu, so the separators and found actions of
        // rootMenu are copied into that menu each time it is filled.
        rootMenu.accept(new ActionCallback(this, menu, actions));
      });
    };
    return handler;
  }

  /**
   * Builds the first menu of the bar through the factory's createRepositoryMenu, always using this
   * instance's registry.
   */
  private MenuModel createMainMenu(ActionNamer actionNamer) {
    return MainMenuFactory.createRepositoryMenu(ActionMenuBuilder.this.actions, actionNamer);
  }

  /**
   * Builds the menu titled with the edit label: reveal and filter items, copy items, output
   * clearing, commit navigation and submodule items, each block separated.
   */
  private MenuModel createRepositoryMenu(ActionRegistrar actions, ActionNamer actionNamer) {
    final MenuModel menu = new MenuModel(Flags.getEditLabel());
    menu.addActionItem(ActionIds.revealCommit, actionNamer, actions);

    menu.addActionItem(ActionIds.filterCommits, actionNamer, actions);
    menu.addActionItem(ActionIds.filterFiles, actionNamer, actions);

    menu.addSeparator();
    menu.addActionItem(ActionIds.copyCommitMessage, actionNamer, actions);
    menu.addActionItem(ActionIds.copyCommitId, actionNamer, actions);
    menu.addActionItem(ActionIds.copyPath, actionNamer, actions);
    menu.addActionItem(ActionIds.copyRelativePath, actionNamer, actions);
    menu.addActionItem(ActionIds.copyName, actionNamer, actions);
    menu.addActionItem(ActionIds.fixup, actionNamer, actions);

    menu.addSeparator();
    OutputPane.clearOutput(ActionIds.clearOutput, menu, actions, actionNamer);

    menu.addSeparator();
    menu.addActionItem(ActionIds.gotoChildrenCommit, actionNamer, actions);
    menu.addActionItem(ActionIds.gotoParentsCommit, actionNamer, actions);

    menu.addSeparator();
    menu.addActionItem(
      ActionIds.stdOpenSubmodule,
      actionNamer,
      actions
    ).setIconAndText(
      Icons.getOpenSubmoduleImage(),
      "Submodule",
      "Open the submodule in a new tab."
    );
    menu.addActionItem(ActionIds.stdOpenSubmoduleFromFile, actionNamer, actions);

    // On macOS the preferences item and the separator before it are left out.
    if (!Platform2.isMacOs()) {
      menu.addSeparator();
      menu.addActionItem(ActionIds.preferences, actionNamer, actions);
    }

    return menu;
  }

  /**
   * Builds the menu titled with the view label: mode switches, diff preferences, refresh, toolbar
   * toggle, anchor commit and the full-screen item.
   */
  private MenuModel createLocalMenu(ActionRegistrar actions, ActionNamer actionNamer) {
    final MenuModel menu = new MenuModel(Flags.getViewLabel());
    menu.addActionItem(
      ActionIds.stdSetModeWt,
      actionNamer,
      actions
    ).setIconAndText(
      Icons.getCommitImage(),
      "Local Files",
      "Show the local files of the repository (Working Tree)."
    );
    // The history label is padded with spaces exactly as written here.
    menu.addActionItem(
      ActionIds.stdSetModeHistory,
      actionNamer,
      actions
    ).setIconAndText(
      Icons.getLogImage(),
      "  History  ",
      "Show the history view."
    );

    menu.addSeparator();
    DiffPanel.bindPreferences(menu, actions, actionNamer);

    menu.addSeparator();
    menu.addActionItem(
      ActionIds.refresh,
      actionNamer,
      actions
    ).setIconAndText(
      Icons.getRefreshImage(),
      "Refresh",
      "Refresh the log view."
    );

    menu.addSeparator();
    menu.addActionItem(ActionIds.viewToolBar, actionNamer, actions);

    menu.addSeparator();
    menu.addActionItem(ActionIds.viewSetAnchorCommit, actionNamer, actions);
    BaseWindow.addFullScreenItem(menu, actions, actionNamer);
    return menu;
  }

  /**
   * Adds the items of the "Changes" hamburger menu, in three groups split by separators, that
   * createActionHandler later replays.
   */
  private MenuModel createChangesMenu(MenuBarModel menuBar, ActionRegistrar actions, ActionNamer actionNamer) {
    final MenuModel menu = menuBar.newHamburgerItem("Changes");
    DiffPanel.bindMainPreferences(menu, actions, actionNamer);

    menu.addSeparator();
    DiffPanel.bindViewPreferences(menu, actions, actionNamer);
    DiffPanel.bindLayoutPreferences(menu, actions, actionNamer);

    menu.addSeparator();
    EditorActions.registerViewActions(menu, actions, actionNamer);
    return menu;
  }

  /**
   * Holds only the "tools" id; its entries come from the tool menu builder that executeAction
   * registers under the same id.
   */
  private MenuModel createToolsMenu() {
    final MenuModel menu = new MenuModel(Flags.toolsMenuTitle());
    menu.addId("tools");
    return menu;
  }

  /**
   * Layout items appear only when the layout flag is set. Window panel items use fixed labels
   * instead of the namer.
   */
  private MenuModel createWindowMenu(ActionRegistrar actions, ActionNamer actionNamer) {
    final MenuModel menu = new MenuModel(Flags.getWindowLabel());
    // On macOS the New Window item is left out of this menu.
    if (!Platform2.isMacOs()) {
      MainMenuFactory.addNewWindowItem(menu, actions, actionNamer);
    }

    menu.addActionItem(ActionIds.logRepository, actionNamer, actions);
    menu.addActionItem(ActionIds.windowWorkingTree, actionNamer, actions);
    if (RepoViewLayout.layoutActionsEnabled) {
      menu.addSeparator();
      menu.addActionItem(ActionIds.stdLayout1, actionNamer, actions);
      menu.addActionItem(ActionIds.stdLayout2, actionNamer, actions);
    }

    BaseWindow.addWindowButtons(menu, actions, actionNamer);
    menu.addActionItem(ActionIds.windowMaximizeRestore, actionNamer, actions);
    menu.addActionItem(ActionIds.windowHideView, actionNamer, actions);

    menu.addSeparator();
    menu.addActionItemWithLabel(ActionIds.windowDirectories, "Repositories", actions);
    menu.addActionItemWithLabel(ActionIds.windowBranches, "Branches", actions);
    menu.addActionItemWithLabel(ActionIds.windowFiles, "Files", actions);
    menu.addActionItemWithLabel(ActionIds.windowGraph, HistoryLabels.getGraphLabel(), actions);
    menu.addActionItemWithLabel(ActionIds.windowCommit, HistoryLabels.getCommitLabel(), actions);

    menu.addSeparator();
    // Ends with the "windows" id after a separator, so items tied to that id can follow the fixed
    // entries.
    menu.addId("windows");
    return menu;
  }

  /**
   * Static because it uses only its parameters. It groups checkout, feature flow, merge,
   * cherry-pick and revert, the rebase and bisect submenus, continue and abort, branch and tag
   * editing, and tracking items.
   */
  private static MenuModel createBranchMenu(ActionRegistrar actions, ActionNamer actionNamer) {
    final MenuModel menu = new MenuModel(Flags.branchMenu());
    menu.addActionItem(
      ActionIds.checkout,
      actionNamer,
      actions
    ).setIconAndText(
      Icons.getCheckoutImage(),
      CheckoutTexts.getCheckoutLabel(),
      CheckoutTexts.getCheckoutDescription()
    );

    menu.addSeparator();
    // The feature flow items take fixed, ellipsized labels through addActionItemWithLabel and do
    // not use actionNamer.
    menu.addActionItemWithLabel(
      ActionIds.flowFeatureStart,
      UiStrings.ellipsize("Start Feature"),
      actions
    ).setIconAndText(
      Icons.getFeatureStartImage(),
      "Start",
      "Start a new feature branch."
    );
    menu.addActionItemWithLabel(
      ActionIds.integrateMain,
      "Integrate Main",
      actions
    ).setIconAndText(
      Icons.getFeatureIntegrateImage(),
      "Integrate",
      "Integrate latest changes from the main branch into the current feature branch."
    );
    menu.addActionItemWithLabel(
      ActionIds.flowFeatureFinish,
      UiStrings.ellipsize("Finish Feature"),
      actions
    ).setIconAndText(
      Icons.getFeatureFinishImage(),
      "Finish",
      "Finish the current feature branch."
    );
    menu.addActionItemWithLabel(
      ActionIds.flowConfigure,
      UiStrings.ellipsize("Configure Features"),
      actions
    );

    menu.addSeparator();
    menu.addActionItem(
      ActionIds.merge,
      actionNamer,
      actions
    ).setIconAndText(
      Icons.getMergeImage(),
      MergeTexts.getLocalizedMergeName(),
      MergeTexts.getMergeDescription()
    );
    menu.addActionItem(
      ActionIds.cherryPick,
      actionNamer,
      actions
    ).setIconAndText(
      Icons.getCherryPickImage(),
      CherryPickStrings.getActionLabel(),
      CherryPickStrings.getSummary()
    );
    menu.addActionItem(
      ActionIds.revert,
      actionNamer,
      actions
    ).setIconAndText(
      Icons.getReverseMergeImage(),
      RevertTexts.getRevertLabel(),
      RevertTexts.getRevertTooltip()
    );
    // Rebase and bisect are nested as submenus; the bisect builder takes no namer.
    menu.addMenu(MainMenuFactory.buildRebaseMenu(actions, actionNamer));
    menu.addMenu(MainMenuFactory.buildBisectMenu(actions));

    menu.addActionItemWithLabel(ActionIds.branchContinue, "Continue", actions);
    menu.addActionItemWithLabel(ActionIds.branchAbort, "Abort", actions);

    menu.addSeparator();
    menu.addActionItem(
      ActionIds.branchAdd,
      actionNamer,
      actions
    ).setIconAndText(
      Icons.getBranchImage(),
      BranchDialogTexts.addBranchLabel(),
      BranchDialogTexts.addBranchTooltip()
    );
    menu.addActionItem(
      ActionIds.branchAddTag,
      actionNamer,
      actions
    ).setIconAndText(
      Icons.getTagImage(),
      BranchDialogTexts.addTagLabel(),
      BranchDialogTexts.addTagTooltip()
    );
    menu.addActionItemWithLabel(ActionIds.branchRename, BranchDialogTexts.renameMenuLabel(), actions);
    menu.addActionItemWithLabel(ActionIds.branchDelete, BranchDialogTexts.deleteMenuLabel(), actions);
    MainMenuFactory.addMergeItems(menu, actions, actionNamer);

    menu.addSeparator();
    menu.addActionItem(ActionIds.branchSetTracking, actionNamer, actions);
    menu.addActionItem(ActionIds.branchResetTracking, actionNamer, actions);
    return menu;
  }
}
