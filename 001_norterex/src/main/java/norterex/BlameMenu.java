/*
 * Defines the blame window's two log commands and assembles its menu bar. register gives both
 * commands their labels, the Investigate category and their shortcuts in a NameMapping. The
 * constructor adds the blame, file, view, change, window and help menus to the key-binding model,
 * then prunes it.
 */
package norterex;

import org.eclipse.swt.SWT;

public final class BlameMenu extends MenuFactory {
  public static final ActionEvent OPEN_FILE_LOG = ActionEvent.of("openFileLog");
  public static final ActionEvent OPEN_REPOSITORY_LOG = ActionEvent.of("openRepositoryLog");

  /** STATIC METHODS **/

  public static void register(NameMapping router) {
    // The shared primary modifier for both log shortcuts, combined with L below.
    final int shortcutKey = ShortcutKeys.primaryModifier;

    final String menuInvestigate = "Investigate";
    populateMenu(menuInvestigate, router);
    router.add(OPEN_FILE_LOG, "Open File Log")
        .setCategory(menuInvestigate)
        .setAccelerator(shortcutKey, (int) 'L');

    // The repository log has two accelerators, primary+Shift+L and primary+Alt+L. Both differ from
    // the file log's primary+L.
    router.add(OPEN_REPOSITORY_LOG, "Open Repository Log")
        .setCategory(menuInvestigate)
        .setAccelerator(shortcutKey | SWT.SHIFT, (int) 'L', shortcutKey | SWT.ALT, (int) 'L');
  }

  public BlameMenu(ActionNamer router) {
    final MenuBarModel keyBindings = getKeyBindings();
    keyBindings.register(createBlameMenu(router));
    keyBindings.register(createFileMenu(router));
    keyBindings.register(createViewMenu(router));
    keyBindings.register(createChangeMenu(router));
    keyBindings.register(createWindowMenu(false, router));
    keyBindings.register(createHelpMenu(router));
    keyBindings.prune();
  }

  private MenuModel createBlameMenu(ActionNamer router) {
    final MenuModel menu = new MenuModel(Flags.getFileLabel());
    createItem(menu, OPEN_FILE_LOG, router);
    createItem(menu, OPEN_REPOSITORY_LOG, router);
    menu.addSeparator();
    // Below a separator, the blame menu ends with the window's standard close item.
    BaseWindow.addCloseItem(menu, this.getActionManager(), router);

    return menu;
  }

  private MenuModel createHelpMenu(ActionNamer router) {
    final MenuModel menu = new MenuModel("Help");
    createItem(menu, MenuFactory.resetHelpCommand, router);
    menu.addSeparator();
    // Register is always listed. The license and about items are added only off macOS, which
    // matches where BlamePreferencesPage binds their actions.
    createItem(menu, MenuFactory.registerCommand, router);if(!Platform2.isMacOs()) {createItem(menu, MenuFactory.licenseCommand, router);
      createItem(menu, MenuFactory.aboutCommand, router);}
    return menu;
  }
}
