/*
 * Static helpers that build a window's edit and view menus and bind its actions to a ManagedPanel
 * that wraps a TextPane. createFileMenu builds the menu under the edit label: copy, a separator,
 * then the search actions. createViewMenu holds the full-screen item, the syntax and line-number
 * entries, a separator and further view actions.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class CommitNavigationMenuFactory {
  public static MenuModel createFileMenu(ActionRegistrar actionRegistrar, ActionNamer actionNamer) {
    MenuModel fileMenu = new MenuModel(Flags.getEditLabel());
    EditorActions.registerCopy(fileMenu, actionRegistrar, actionNamer);
    fileMenu.addSeparator();
    EditorActions.registerSearchActions(fileMenu, false, actionRegistrar, actionNamer);
    return fileMenu;
  }

  public static MenuModel createViewMenu(ActionRegistrar actionRegistrar, ActionNamer actionNamer) {
    MenuModel menuViewMenu = new MenuModel(Flags.getViewLabel());
    BaseWindow.addFullScreenItem(menuViewMenu, actionRegistrar, actionNamer);
    EditorActions.registerSyntaxAndLineNumbers(menuViewMenu, actionRegistrar, actionNamer);
    menuViewMenu.addSeparator();
    EditorActions.registerViewActions(menuViewMenu, actionRegistrar, actionNamer);
    return menuViewMenu;
  }

  /**
   * Binds close, maximize, minimize, copy and go-to-line to concrete actions on the panel. Full
   * screen is bound only when BaseWindow.FULL_SCREEN_SUPPORTED is set. Search actions are
   * registered with the panel's container and action decorator rather than through bind.
   */
  public static void configure(@NotNull BaseWindow baseWindow, @NotNull SearchSettingsHolder searchSettingsHolder, @NotNull ManagedPanel managedPanel, @NotNull TextPane textPane, @NotNull ShellScope shellScope) {
    managedPanel.bind(BaseWindow.FILE_CLOSE, baseWindow.getCloseAction());
    if (BaseWindow.FULL_SCREEN_SUPPORTED) {
      managedPanel.bind(BaseWindow.FULL_SCREEN, baseWindow.getFullScreenAction());
    }

    managedPanel.bind(BaseWindow.MAXIMIZE, baseWindow.getZoomAction());
    managedPanel.bind(BaseWindow.MINIMIZE, baseWindow.getMinimizeAction());
    managedPanel.bind(EditorActions.copyAction, new FirstNodeSelectAction(textPane));
    EditorActions.registerSearchActionsFor(textPane, false, searchSettingsHolder, shellScope, managedPanel.getContainer(), managedPanel.getActionDecorator());
    managedPanel.bind(EditorActions.gotoLineAction, new GoToLineTreeAction(textPane, shellScope));
  }
}
