/*
 * Defines the action identifiers for the compare view and wires them up in three layers. The add
 * and create methods place items into a MenuModel or ToolbarModel. The register methods give each
 * action a display name, a category and sometimes an accelerator in a NameMapping.
 * installEditorHandlers, addCompareActions and addMergeActions attach concrete behaviour for one
 * CompareModel and panel. The menu builders and name registrations come in pairs: addEditorActions
 * with registerEditorActions, addViewActions with registerViewActions, and createNavigationKeyMap
 * with registerAllActions. The static ActionEvent constants are the shared keys that tie the three
 * layers together.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CompareActions
{
   /**
    * Each constant is the key that links a menu item, its NameMapping entry and the handler bound
    * in installEditorHandlers. The three private ones can only be used inside this class.
    */
   public static final ActionEvent takeLeft = ActionEvent.of("edit-take-left");
   public static final ActionEvent takeLeftRight = ActionEvent.of("edit-take-left-right");
   public static final ActionEvent takeRight = ActionEvent.of("edit-take-right");
   public static final ActionEvent takeRightLeft = ActionEvent.of("edit-take-right-left");
   public static final ActionEvent ignoreWhitespaces = ActionEvent.of("view-ignore-whitespaces");
   public static final ActionEvent ignoreCaseChanges = ActionEvent.of("edit-ignore-case-changes");
   private static final ActionEvent layoutLeftBesideRight = ActionEvent.of("view-layout-left-beside-right");
   private static final ActionEvent layoutLeftOverRight = ActionEvent.of("view-layout-left-over-right");
   public static final ActionEvent showCurrentLine = ActionEvent.of("view-show-current-line-control");
   private static final ActionEvent synchronizeScrolling = ActionEvent.of("view-synchronize-scrolling");
   public static final ActionEvent previousDiff = ActionEvent.of("goto-previous-diff");
   public static final ActionEvent nextDiff = ActionEvent.of("goto-next-diff");


   /**
    * Builds a menu in three groups divided by separators: edit actions, search actions, then the
    * take-left and take-right items from addEditorActions. The enabled flag reaches only the
    * search group.
    */
   public static MenuModel createEditorKeyMap(String title, boolean enabled, ActionRegistrar actionRegistrar, ActionNamer actionNameMapping)
   {
      MenuModel keyMapping = new MenuModel(title);
      EditorActions.registerEditActions(keyMapping, actionRegistrar, actionNameMapping);
      keyMapping.addSeparator();
      EditorActions.registerSearchActions(keyMapping, enabled, actionRegistrar, actionNameMapping);
      keyMapping.addSeparator();
      addEditorActions(keyMapping, actionRegistrar, actionNameMapping);

      return keyMapping;
   }

   public static void addEditorActions(MenuModel menu, ActionRegistrar actionRegistrar, ActionNamer actionNameMapping)
   {
      // Both take items get an explicit icon, label and tooltip here, unlike the items in
      // addViewActions, which are added with no text of their own.
      menu.addActionItem(takeLeft, actionNameMapping, actionRegistrar).setIconAndText(CompareIcons.getTakeLeftIcon(), EditorStrings.takeLeft(), EditorStrings.takeLeftTooltip());
      menu.addActionItem(takeRight, actionNameMapping, actionRegistrar).setIconAndText(CompareIcons.getTakeRightIcon(), EditorStrings.takeRight(), EditorStrings.takeRightTooltip());
   }

   public static void registerEditorActions(String title, NameMapping mapping)
   {
      // The two take entries share the first and third accelerator values and differ in the second
      // and fourth. Their names come from takeLeftBlock and takeRightBlock rather than the
      // takeLeft and takeRight strings used for the menu items.
      mapping.add(takeLeft, EditorStrings.takeLeftBlock()).setCategory(title).setAccelerator(65536, 16777220, 4456448, 16777220);
      mapping.add(takeRight, EditorStrings.takeRightBlock()).setCategory(title).setAccelerator(65536, 16777219, 4456448, 16777219);
   }

   /**
    * Items are added in the same order that registerViewActions registers them: layouts, current
    * line, the whitespace group, full screen, syntax and line numbers, synchronized scrolling,
    * then the remaining view actions.
    */
   public static void addViewActions(MenuModel menu, ActionRegistrar actionRegistrar, ActionNamer actionNameMapping)
   {
      menu.addActionItem(layoutLeftBesideRight, actionNameMapping, actionRegistrar);
      menu.addActionItem(layoutLeftOverRight, actionNameMapping, actionRegistrar);
      menu.addActionItem(showCurrentLine, actionNameMapping, actionRegistrar);
      menu.addSeparator();
      addWhitespaceActions(menu, actionRegistrar, actionNameMapping);
      menu.addSeparator();
      BaseWindow.addFullScreenItem(menu, actionRegistrar, actionNameMapping);
      EditorActions.registerSyntaxAndLineNumbers(menu, actionRegistrar, actionNameMapping);
      menu.addActionItem(synchronizeScrolling, actionNameMapping, actionRegistrar);
      menu.addSeparator();
      EditorActions.registerViewActions(menu, actionRegistrar, actionNameMapping);
   }

   /**
    * title may be null and is passed straight to setCategory for each entry, except the
    * full-screen item, which BaseWindow registers without it. The layout and current-line
    * accelerators share their first value and differ only in the second.
    */
   public static void registerViewActions(@Nullable String title, NameMapping mapping)
   {
      mapping.add(layoutLeftBesideRight, EditorStrings.leftBesideRight()).setCategory(title).setAccelerator(393216, 49);
      mapping.add(layoutLeftOverRight, EditorStrings.leftAboveRight()).setCategory(title).setAccelerator(393216, 50);
      mapping.add(showCurrentLine, EditorStrings.showLongCurrentLines()).setCategory(title).setAccelerator(393216, 48);
      registerWhitespaceActions(title, mapping);
      BaseWindow.addFullScreenMenuItem(mapping);
      EditorActions.addSyntaxAccelerators(title, mapping);
      mapping.add(synchronizeScrolling, EditorStrings.synchronizeScrolling()).setCategory(title);
      EditorActions.addViewAccelerators(title, mapping);
   }

   public static void addWhitespaceActions(MenuModel menu, ActionRegistrar actionRegistrar, ActionNamer actionNameMapping)
   {
      // Only the whitespace item overrides its text and tooltip here; the case item is added
      // without any text.
      menu.addActionItem(ignoreWhitespaces, actionNameMapping, actionRegistrar).withText("Ignore WS", "Ignore irrelevant whitespace");
      menu.addActionItem(ignoreCaseChanges, actionNameMapping, actionRegistrar);
   }

   /**
    * Both toggles call reload, so changing either option rebuilds the diff right away instead
    * of waiting for another trigger.
    */
   public static void addCompareActions(@NotNull DiffDocument document, @NotNull ComparePreferences options, @NotNull ActionRegistryImpl actionRegistryImpl, @NotNull ActionDecorator actionDecorator)
   {
      Runnable refresher = () -> {
         document.reload();
      };
      // IgnoreWhitespaceAction receives the whole options object, while the case toggle is a
      // BooleanPreferenceToggleAction over the single getIgnoreCaseChanges preference and gets its
      // own lambda rather than refresher.
      actionRegistryImpl.register(ignoreWhitespaces, new IgnoreWhitespaceAction(options, refresher), actionDecorator);
      actionRegistryImpl.register(ignoreCaseChanges, new BooleanPreferenceToggleAction(options.getIgnoreCaseChanges(), () -> {
         document.reload();
      }), actionDecorator);
   }

   /**
    * Builds the navigation menu: previous and next diff, a separator, then go-to-line.
    */
   public static MenuModel createNavigationKeyMap(String title, ActionRegistrar actionRegistrar, ActionNamer actionNameMapping)
   {
      MenuModel keyMapping = new MenuModel(title);
      addNavigationActions(keyMapping, actionRegistrar, actionNameMapping);
      keyMapping.addSeparator();
      EditorActions.registerGotoLine(keyMapping, actionRegistrar, actionNameMapping);

      return keyMapping;
   }

   /**
    * Registers only the navigation entries and the go-to-line accelerator, matching the items that
    * createNavigationKeyMap puts in its menu.
    */
   public static void registerAllActions(String title, NameMapping mapping)
   {
      registerNavigationActions(title, mapping);
      EditorActions.addGotoLineAccelerator(title, mapping);
   }

   public static void addNavigationActions(MenuModel menu, ActionRegistrar actionRegistrar, ActionNamer actionNameMapping)
   {
      menu.addActionItem(previousDiff, actionNameMapping, actionRegistrar).setIconAndText(CompareIcons.getDiffPreviousIcon(), EditorStrings.previousChangeShort(), EditorStrings.previousChangeTooltip());
      menu.addActionItem(nextDiff, actionNameMapping, actionRegistrar).setIconAndText(CompareIcons.getDiffNextIcon(), EditorStrings.nextChangeShort(), EditorStrings.nextChangeTooltip());
   }

   public static void registerNavigationActions(@Nullable String title, NameMapping mapping)
   {
      // The previous and next accelerators share their second value and differ only in the first.
      mapping.add(previousDiff, EditorStrings.previousChange()).setCategory(title).setAccelerator(131072, 16777231);
      mapping.add(nextDiff, EditorStrings.nextChange()).setCategory(title).setAccelerator(0, 16777231);
   }

   /**
    * The toolbar holds only the two navigation actions, added by identifier.
    */
   public static void addNavigationItems(ToolbarModel model)
   {
      model.addItem(previousDiff);
      model.addItem(nextDiff);
   }

   /**
    * Attaches behaviour to the action identifiers for one compare panel. Most handlers go through
    * panel.bind. The whitespace and case toggles, the options and syntax actions, and the search
    * actions are registered on panel.getContainer() with panel.getActionDecorator(). The two take
    * handlers are both TakeChangeAction and differ only in the boolean, which is true for
    * takeLeft.
    */
   public static void installEditorHandlers(@NotNull CompareModel model, @NotNull LinkPair pair, @NotNull SearchSettingsHolder holder, @NotNull ShellScope scope, @NotNull ManagedPanel panel, @NotNull Preferences preferences)
   {
      panel.bind(EditorActions.undoAction, new ExpandAllAction(model));
      panel.bind(EditorActions.redoAction, new NonNullNodeAction(model));
      panel.bind(EditorActions.cutAction, new CharacterNodeSelectAction(model));
      panel.bind(EditorActions.copyAction, new FirstNodeSelectAction(model));
      panel.bind(EditorActions.pasteAction, new CharacterNodeFilterAction(model));
      panel.bind(takeLeft, new TakeChangeAction(model, true));
      panel.bind(takeRight, new TakeChangeAction(model, false));
      // The second item of the pair is cast to ComparePreferences here and in addMergeActions. Any
      // other type fails with a ClassCastException.
      addCompareActions(model, (ComparePreferences)pair.getSecond(), panel.getContainer(), panel.getActionDecorator());
      panel.bind(layoutLeftBesideRight, LayoutAction.leftBesideRight(model));
      panel.bind(layoutLeftOverRight, LayoutAction.leftOverRight(model));
      panel.bind(showCurrentLine, new PreferenceToggleAction(model, preferences, "compare.showCurrentLine", true));
      // Synchronized scrolling is tied to the unified-scroll-bar setting of the same
      // ComparePreferences that supplies the other options.
      panel.bind(synchronizeScrolling, new SynchronizeScrollingAction(model, ((ComparePreferences)pair.getSecond()).getUnifiedScrollBarVisibleSetting()));
      addMergeActions(model, pair, scope, panel.getContainer(), panel.getActionDecorator());
      EditorActions.registerSearchActionsFor(model, true, holder, scope, panel.getContainer(), panel.getActionDecorator());
      panel.bind(EditorActions.gotoLineAction, new GoToLineTreeAction(model, scope));
      panel.bind(previousDiff, DiffNavigationAction.previous(model));
      panel.bind(nextDiff, DiffNavigationAction.next(model));
   }

   /**
    * Wraps the text settings and the preferences together with the model as NotifyingSettings and
    * BackedOptionSetting, then builds an options page from them. That page's action is handed to
    * the syntax actions. rememberViewAction gets a separate editor page built from the whole pair.
    */
   public static void addMergeActions(@NotNull CompareModel model, @NotNull LinkPair pair, @NotNull ShellScope scope, ActionRegistryImpl  registry, ActionDecorator decorator)
   {
      NotifyingSettings notifyingSettings = new NotifyingSettings(((ComparePreferences)pair.getSecond()).getTextSettings(), model);
      BackedOptionSetting option = new BackedOptionSetting((ComparePreferences)pair.getSecond(), model);
      Action rememberDevAction = CompareOptionsPage.createPage(notifyingSettings, option, scope);
      EditorActions.registerSyntaxActionsFor(model, ((ComparePreferences)pair.getSecond()).getTextSettings(), true, scope, rememberDevAction, registry, decorator);
      registry.register(EditorActions.rememberViewAction, CompareOptionsPage.createEditorPage(pair), decorator);
   }

   private static void registerWhitespaceActions(@Nullable String title, NameMapping mapping)
   {
      // Labels come from CompareLabels rather than EditorStrings, and neither whitespace entry
      // gets an accelerator.
      mapping.add(ignoreWhitespaces, CompareLabels.getIgnoreWhitespaceLabel()).setCategory(title);
      mapping.add(ignoreCaseChanges, CompareLabels.getIgnoreCaseLabel()).setCategory(title);
   }
}
