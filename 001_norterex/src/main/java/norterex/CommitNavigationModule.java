/*
 * Builds the menu bar and keyboard shortcuts for a commit navigation window. The constructor fills
 * five menus in order: a file-labelled menu with back, forward and close; a file menu and a view
 * menu from CommitNavigationMenuFactory; a Go To menu; and a Window menu. Every item's shortcut is
 * registered in one shared ShortcutRegistry, and the bar is pruned at the end. addAction attaches
 * that single bar to a window's shell, building fresh handlers for each window it is given.
 */
package norterex;

import com.miratra.norterex.ActionIds;

public final class CommitNavigationModule {
   /**
    * backKey, forwardKey and historyKey reuse existing ActionIds constants; the other keys are
    * created here by name.
    */
   public static final ActionEvent backKey = ActionIds.showChanges;
   public static final ActionEvent forwardKey = ActionIds.log;
   public static final ActionEvent commitNextKey = ActionEvent.of("commit-next");
   public static final ActionEvent commitPreviousKey = ActionEvent.of("commit-previous");
   public static final ActionEvent commitFirstKey = ActionEvent.of("commit-first");
   public static final ActionEvent commitLastKey = ActionEvent.of("commit-last");
   public static final ActionEvent commitPrecedingLineKey = ActionEvent.of("commit-preceding-line");
   public static final ActionEvent undoGotoKey = ActionEvent.of("undo-goto");
   public static final ActionEvent windowHideViewKey = ActionEvent.of("windowHideView");
   public static final ActionEvent windowLineHistoryKey = ActionEvent.of("windowLineHistory");
   public static final ActionEvent historyKey = ActionIds.windowMaximizeRestore;
   /**
    * This registry is also passed to each menu builder as the registrar, so it collects every
    * shortcut the menus register; getKeyBindings exposes it.
    */
   private final ShortcutRegistry keyBindings = new ShortcutRegistry();
   private final MenuBarModel actionSet = new MenuBarModel();

   public CommitNavigationModule(ActionNamer namer) {
      this.actionSet.register(this.buildCommitHandler(this.keyBindings, namer));
      this.actionSet.register(this.buildDefaultHandler(this.keyBindings, namer));
      this.actionSet.register(this.buildSelectionHandler(this.keyBindings, namer));
      this.actionSet.register(this.buildNavigationHandler(this.keyBindings, namer));
      this.actionSet.register(this.buildWindowHandler(this.keyBindings, namer));
      // Runs once, after all five menus are registered, so it sees the complete bar.
      this.actionSet.prune();
   }

   public ActionDecorator getKeyBindings() {
      return this.keyBindings;
   }

   public void addAction(ActionRegistry registry, FrameWindow window) {
      // A fresh handler registry is made on each call; the window registers its own handlers into
      // it before the shared bar is attached to the window's shell.
      HandlerRegistry handlers = new HandlerRegistry();
      window.registerWindows(handlers);
      this.actionSet.attachToShell(registry, handlers, window.getShell());
   }

   private MenuModel buildCommitHandler(ActionRegistrar registrar, ActionNamer namer) {
      MenuModel menu = new MenuModel(Flags.getFileLabel());
      menu.addActionItem(backKey, namer, registrar);
      menu.addActionItem(forwardKey, namer, registrar);
      menu.addSeparator();
      BaseWindow.addCloseItem(menu, registrar, namer);
      return menu;
   }

   private MenuModel buildDefaultHandler(ActionRegistrar registrar, ActionNamer namer) {
      return CommitNavigationMenuFactory.createFileMenu(registrar, namer);
   }

   private MenuModel buildSelectionHandler(ActionRegistrar registrar, ActionNamer namer) {
      return CommitNavigationMenuFactory.createViewMenu(registrar, namer);
   }

   private MenuModel buildNavigationHandler(ActionRegistrar registrar, ActionNamer namer) {
      // Items run first, previous, next and last, then preceding line, undo and go-to-line, with
      // separators splitting them into groups.
      MenuModel menu = new MenuModel(Flags.getGoToLabel());
      menu.addActionItem(commitFirstKey, namer, registrar);
      menu.addActionItem(commitPreviousKey, namer, registrar);
      menu.addActionItem(commitNextKey, namer, registrar);
      menu.addActionItem(commitLastKey, namer, registrar);
      menu.addSeparator();
      menu.addActionItem(commitPrecedingLineKey, namer, registrar);
      menu.addSeparator();
      menu.addActionItem(undoGotoKey, namer, registrar);
      menu.addSeparator();
      EditorActions.registerGotoLine(menu, registrar, namer);
      return menu;
   }

   private MenuModel buildWindowHandler(ActionRegistrar registrar, ActionNamer namer) {
      MenuModel menu = new MenuModel(Flags.getWindowLabel());
      BaseWindow.addWindowButtons(menu, registrar, namer);
      menu.addActionItem(historyKey, namer, registrar);
      menu.addActionItem(windowHideViewKey, namer, registrar);
      menu.addSeparator();
      menu.addActionItem(windowLineHistoryKey, namer, registrar);
      menu.addSeparator();
      // Ends the Window menu with the id "windows" rather than an action item.
      menu.addId("windows");
      return menu;
   }
}
