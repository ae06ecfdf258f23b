/*
 * Defines the shared action ids for editing, search, syntax and view commands and wires them up in
 * three separate steps. The register methods add menu items to a MenuModel. The add*Accelerators
 * methods give each id a label, an optional category and a shortcut in a NameMapping. The
 * register*For methods bind each id to its implementation in an ActionRegistryImpl. The same
 * constant links the three steps, so the steps for one command must all use it.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public final class EditorActions {
   public static final ActionEvent undoAction = ActionEvent.of("edit-undo");
   public static final ActionEvent redoAction = ActionEvent.of("edit-redo");
   public static final ActionEvent cutAction = ActionEvent.of("edit-cut");
   public static final ActionEvent copyAction = ActionEvent.of("edit-copy");
   public static final ActionEvent pasteAction = ActionEvent.of("edit-paste");
   public static final ActionEvent setSyntaxAction = ActionEvent.of("set-syntax");
   /**
    * Private, like searchReplaceAction, so other classes reach it only through the register and
    * accelerator methods here.
    */
   private static final ActionEvent showLineNumbersAction = ActionEvent.of("show-line-numbers");
   public static final ActionEvent gotoLineAction = ActionEvent.of("goto-line");
   public static final ActionEvent searchFindAction = ActionEvent.of("search-find");
   public static final ActionEvent searchNextAction = ActionEvent.of("search-next");
   public static final ActionEvent searchPreviousAction = ActionEvent.of("search-previous");
   private static final ActionEvent searchReplaceAction = ActionEvent.of("search-replace");
   public static final ActionEvent rememberViewAction = ActionEvent.of("view-remember-as-default");
   public static final ActionEvent viewSettingsAction = ActionEvent.of("view-settings");

   public static void registerCopy(MenuModel menu, ActionRegistrar registrar, ActionNamer namer) {
      menu.addActionItem(copyAction, namer, registrar);
   }

   public static void addCopyAccelerator(NameMapping mapping) {
      mapping.add(copyAction, EditorStrings.copy()).setAccelerator(ShortcutKeys.primaryModifier, 67);
   }

   /**
    * Menu order is undo, redo, separator, cut, copy, paste. Copy goes through registerCopy, so a
    * menu holding only copy adds it the same way.
    */
   public static void registerEditActions(MenuModel menu, ActionRegistrar registrar, ActionNamer namer) {
      menu.addActionItem(undoAction, namer, registrar);
      menu.addActionItem(redoAction, namer, registrar);
      menu.addSeparator();
      menu.addActionItem(cutAction, namer, registrar);
      registerCopy(menu, registrar, namer);
      menu.addActionItem(pasteAction, namer, registrar);
   }

   public static void addEditAccelerators(NameMapping mapping) {
      mapping.add(undoAction, EditorStrings.undo()).setAccelerator(ShortcutKeys.primaryModifier, 90);
      // Redo uses the same key value as undo, with the 131072 bit added to the primary modifier.
      mapping.add(redoAction, EditorStrings.redo()).setAccelerator(ShortcutKeys.primaryModifier | 131072, 90);
      mapping.add(cutAction, EditorStrings.cut()).setAccelerator(ShortcutKeys.primaryModifier, 88);
      addCopyAccelerator(mapping);
      mapping.add(pasteAction, EditorStrings.paste()).setAccelerator(ShortcutKeys.primaryModifier, 86);
   }

   public static void registerSearchActions(MenuModel menu, boolean withReplace, ActionRegistrar registrar, ActionNamer namer) {
      menu.addActionItem(searchFindAction, namer, registrar);
      menu.addActionItem(searchNextAction, namer, registrar);
      menu.addActionItem(searchPreviousAction, namer, registrar);
      // withReplace should be the same here, in addSearchAccelerators and in
      // registerSearchActionsFor. That way the replace id gets a menu item, a label and an
      // implementation together, or none of them.
      if (withReplace) {
         menu.addActionItem(searchReplaceAction, namer, registrar);
      }
   }

   public static void addSearchAccelerators(boolean withReplace, NameMapping mapping) {
      mapping.add(searchFindAction, EditorStrings.findLabel()).setAccelerator(ShortcutKeys.primaryModifier, 70);
      // Next and previous each pass four values. Previous repeats next's key values and adds the
      // 131072 bit to both of its modifier values.
      mapping.add(searchNextAction, EditorStrings.findNext()).setAccelerator(0, 16777228, ShortcutKeys.primaryModifier, 71);
      mapping.add(searchPreviousAction, EditorStrings.findPrevious())
         .setAccelerator(131072, 16777228, ShortcutKeys.primaryModifier | 131072, 71);
      if (withReplace) {
         mapping.add(searchReplaceAction, EditorStrings.findAndReplaceLabel()).setAccelerator(ShortcutKeys.primaryModifier, 82);
      }
   }

   public static void registerGotoLine(MenuModel menu, ActionRegistrar registrar, ActionNamer namer) {
      menu.addActionItem(gotoLineAction, namer, registrar);
   }

   /**
    * prefix goes to setCategory unchanged and may be null, as in the syntax and view accelerator
    * methods.
    */
   public static void addGotoLineAccelerator(@Nullable String prefix, NameMapping mapping) {
      mapping.add(gotoLineAction, EditorStrings.goToLineLabel())
         .setCategory(prefix)
         .setAccelerator(262144, 71, 4194304, 74);
   }

   public static void registerSyntaxAndLineNumbers(MenuModel menu, ActionRegistrar registrar, ActionNamer namer) {
      menu.addActionItem(setSyntaxAction, namer, registrar);
      menu.addActionItem(showLineNumbersAction, namer, registrar);
   }

   public static void addSyntaxAccelerators(@Nullable String prefix, NameMapping mapping) {
      mapping.add(setSyntaxAction, SettingsLabels.getSyntaxLanguageWithMnemonic()).setCategory(prefix);
      mapping.add(showLineNumbersAction, SettingsLabels.getShowLineNumbersLabel()).setCategory(prefix);
   }

   public static void registerViewActions(MenuModel menu, ActionRegistrar registrar, ActionNamer namer) {
      menu.addActionItem(viewSettingsAction, namer, registrar);
      menu.addActionItem(rememberViewAction, namer, registrar);
   }

   public static void addViewAccelerators(@Nullable String prefix, NameMapping mapping) {
      mapping.add(viewSettingsAction, SettingsLabels.getSettingsTitleWithMnemonic()).setCategory(prefix);
      mapping.add(rememberViewAction, SettingsLabels.getRememberAsDefaultLabel()).setCategory(prefix);
   }

   public static void registerSearchActionsFor(TextPane pane, boolean withReplace, SearchSettingsHolder searchSettings, ShellScope shellScope, ActionRegistryImpl registry, ActionDecorator decorator) {
      // One TreeNodeSelectAction serves find directly. Next and previous are bound to the objects
      // returned by its getReplaceAction and getFindAction, so all three come from one instance
      // built over the same pane, search settings and shell scope.
      TreeNodeSelectAction findAction = new TreeNodeSelectAction(pane, searchSettings, shellScope);
      registry.register(searchFindAction, findAction, decorator);
      registry.register(searchNextAction, findAction.getReplaceAction(), decorator);
      registry.register(searchPreviousAction, findAction.getFindAction(), decorator);
      if (withReplace) {
         // Replace gets its own SelectCharactersAction over the same pane, settings and scope.
         registry.register(searchReplaceAction, new SelectCharactersAction(pane, searchSettings, shellScope), decorator);
      }
   }

   public static void registerSyntaxActionsFor(
      TextPane pane,
      TextDisplaySettings viewSettings,
      boolean withLineNumbers,
      ShellScope shellScope,
      Action settingsAction,
      ActionRegistryImpl registry,
      ActionDecorator decorator
   ) {
      if (withLineNumbers) {
         // The toggle is given the show-line-numbers preference of viewSettings and pane.refresh()
         // as its callback. Without withLineNumbers, showLineNumbersAction gets no implementation
         // here.
         registry.register(showLineNumbersAction, new BooleanPreferenceToggleAction(viewSettings.getShowLineNumbers(), () -> pane.refresh()), decorator);
      }

      // The syntax action comes from the factory method using the pane and scope. The settings
      // action is whatever object the caller passes in.
      registry.register(setSyntaxAction, AbstractSyntaxHighlightingAction.create(pane, shellScope), decorator);
      registry.register(viewSettingsAction, settingsAction, decorator);
   }
}
