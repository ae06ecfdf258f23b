/*
 * Builds the editor's menu bar: five menus, titled by the file, edit, view, go-to and window texts
 * of ConflictSolverTexts, registered in that order. Every item is registered through one
 * ShortcutRegistry, which getLayout exposes. The static block sets the action ids before any
 * instance exists. VIEW_LAYOUT_DEFAULT is the compare editor's file-save id, so it backs the File
 * menu's save item. addToLayout later attaches the finished bar to a window's shell together with
 * that window's handlers.
 */
package norterex;

public final class ViewLayouts {
   public static final ActionEvent VIEW_LAYOUT_DEFAULT;
   public static final ActionEvent VIEW_LAYOUT_HEAD_INDEX_WT;
   public static final ActionEvent VIEW_LAYOUT_HEAD_WT_ABOVE_INDEX;
   public static final ActionEvent VIEW_LAYOUT_HEAD_INDEX;
   public static final ActionEvent VIEW_LAYOUT_INDEX_WT;
   /**
    * Shared registrar for every item, also returned by getLayout as the ActionDecorator.
    */
   private final ShortcutRegistry layoutModel = new ShortcutRegistry();
   private final MenuBarModel layoutRegistry = new MenuBarModel();

   public ViewLayouts(ActionNamer namer) {
      this.layoutRegistry.register(this.createHeadLayout(this.layoutModel, namer));
      this.layoutRegistry.register(this.createIndexLayout(this.layoutModel, namer));
      this.layoutRegistry.register(this.createViewMenu(this.layoutModel, namer));
      this.layoutRegistry.register(this.createWorkingTreeLayout(this.layoutModel, namer));
      this.layoutRegistry.register(this.createWindowsLayout(this.layoutModel, namer));
      this.layoutRegistry.prune();
   }

   public ActionDecorator getLayout() {
      return this.layoutModel;
   }

   /**
    * Each call builds a fresh HandlerRegistry, lets the window fill it, and attaches the shared
    * menu bar to that window's shell.
    */
   public void addToLayout(ActionRegistry registry, FrameWindow window) {
      HandlerRegistry handlers = new HandlerRegistry();
      window.registerWindows(handlers);
      this.layoutRegistry.attachToShell(registry, handlers, window.getShell());
   }

   /**
    * File menu: a save item on VIEW_LAYOUT_DEFAULT, a separator, then the shared close item.
    */
   private MenuModel createHeadLayout(ActionRegistrar registrar, ActionNamer namer) {
      MenuModel menu = new MenuModel(ConflictSolverTexts.getFileMenu());
      ActionBuilder mergeButton = menu.addActionItem(VIEW_LAYOUT_DEFAULT, namer, registrar);
      mergeButton.setIconAndText(CompareImages.getSaveImage(), SaveStrings.getSaveTitle(), SaveStrings.getSaveDescription());
      menu.addSeparator();
      BaseWindow.addCloseItem(menu, registrar, namer);
      return menu;
   }

   /**
    * Edit menu: edit actions, search actions, then take-left and take-right from CompareActions,
    * in groups split by separators.
    */
   private MenuModel createIndexLayout(ActionRegistrar registrar, ActionNamer namer) {
      MenuModel menu = new MenuModel(ConflictSolverTexts.getEditMenu());
      EditorActions.registerEditActions(menu, registrar, namer);
      menu.addSeparator();
      EditorActions.registerSearchActions(menu, true, registrar, namer);
      menu.addSeparator();
      ActionBuilder mergeButton = menu.addActionItem(CompareActions.takeLeft, namer, registrar);
      mergeButton.setIconAndText(CompareIcons.getTakeLeftIcon(), ConflictLabels.takeLeftLabel(), ConflictLabels.takeLeftDescription());
      mergeButton = menu.addActionItem(CompareActions.takeRight, namer, registrar);
      mergeButton.setIconAndText(CompareIcons.getTakeRightIcon(), ConflictLabels.takeRightLabel(), ConflictLabels.takeRightDescription());
      return menu;
   }

   /**
    * View menu: four layout items with fixed labels, whose titles and descriptions name the panes
    * each one shows, followed by whitespace, full-screen, syntax and line-number, and other view
    * actions.
    */
   private MenuModel createViewMenu(ActionRegistrar registrar, ActionNamer namer) {
      MenuModel menu = new MenuModel(ConflictSolverTexts.getViewMenu());
      ActionBuilder mergeBuilder = menu.addActionItemWithLabel(VIEW_LAYOUT_HEAD_INDEX_WT, "All", registrar);
      mergeBuilder.setIconAndText(ThreeWayMergeImages.getAllLayoutIcon(), "All", "Show the HEAD, Index and working tree file content.");
      mergeBuilder = menu.addActionItemWithLabel(VIEW_LAYOUT_HEAD_INDEX, "HEAD and Index", registrar);
      mergeBuilder.setIconAndText(ThreeWayMergeImages.getLeftMergeIcon(), "HEAD + Index", "Show the HEAD and Index file content.");
      mergeBuilder = menu.addActionItemWithLabel(VIEW_LAYOUT_INDEX_WT, "Index and Working Tree", registrar);
      mergeBuilder.setIconAndText(ThreeWayMergeImages.getMergeRightIcon(), "Index + Working Tree", "Show the Index and working tree file.");
      mergeBuilder = menu.addActionItemWithLabel(VIEW_LAYOUT_HEAD_WT_ABOVE_INDEX, "HEAD and Working Tree Above Index", registrar);
      mergeBuilder.setIconAndText(ThreeWayMergeImages.getLeftRightAboveMergeIcon(), "Index Below", "Show the HEAD and working tree above the Index file content.");
      menu.addSeparator();
      CompareActions.addWhitespaceActions(menu, registrar, namer);
      menu.addSeparator();
      BaseWindow.addFullScreenItem(menu, registrar, namer);
      EditorActions.registerSyntaxAndLineNumbers(menu, registrar, namer);
      menu.addSeparator();
      EditorActions.registerViewActions(menu, registrar, namer);
      return menu;
   }

   /**
    * Go To menu: compare navigation actions, then go-to-line.
    */
   private MenuModel createWorkingTreeLayout(ActionRegistrar registrar, ActionNamer namer) {
      MenuModel menu = new MenuModel(ConflictSolverTexts.getGoToMenu());
      CompareActions.addNavigationActions(menu, registrar, namer);
      menu.addSeparator();
      EditorActions.registerGotoLine(menu, registrar, namer);
      return menu;
   }

   /**
    * Window menu: the window buttons, then the id "windows".
    */
   private MenuModel createWindowsLayout(ActionRegistrar registrar, ActionNamer namer) {
      MenuModel menu = new MenuModel(ConflictSolverTexts.getWindowMenu());
      BaseWindow.addWindowButtons(menu, registrar, namer);
      menu.addId("windows");
      return menu;
   }

   static {
      VIEW_LAYOUT_DEFAULT = CompareEditorMenuBar.fileSaveId;
      // The other four ids are created here by name and used by the View menu's layout items.
      VIEW_LAYOUT_HEAD_INDEX_WT = ActionEvent.of("view-layout-head-index-wt");
      VIEW_LAYOUT_HEAD_WT_ABOVE_INDEX = ActionEvent.of("view-layout-head-wt-above-index");
      VIEW_LAYOUT_HEAD_INDEX = ActionEvent.of("view-layout-head-index");
      VIEW_LAYOUT_INDEX_WT = ActionEvent.of("view-layout-index-wt");
   }
}
