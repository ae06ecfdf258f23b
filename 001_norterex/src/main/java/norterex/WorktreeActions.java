/*
 * Builds the menu bar and shortcut set for a window. The constructor registers five menus (file,
 * editor, view, navigation, windows) in a MenuBarModel, and each menu's actions are registered
 * with the shared ShortcutRegistry. It then calls prune on the model and adds the change-list
 * context-menu items to the same registry. attach is called later for a window: it collects the
 * window's handlers and binds the prepared menu model to the window's shell. getDecorator exposes
 * the registry.
 */
package norterex;

import com.miratra.norterex.ActionIds;
import com.miratra.norterex.Icons;

public final class WorktreeActions {

    public static final ActionEvent fileSaveAction = CompareEditorMenuBar.fileSaveId;

    public static final ActionEvent fileExportHtmlAction = ActionEvent.of("file-export-html");

    public static final ActionEvent refreshAction = ActionIds.refresh;

    private final ShortcutRegistry shortcuts;

    private final MenuBarModel menuBuilder;

    public WorktreeActions(final ActionNamer namer) {
        this.shortcuts = new ShortcutRegistry();
        this.menuBuilder = new MenuBarModel();

        this.menuBuilder.register(fileMenu(this.shortcuts, namer));
        this.menuBuilder.register(editorMenu(this.shortcuts, namer));
        this.menuBuilder.register(viewMenu(this.shortcuts, namer));
        this.menuBuilder.register(navigationMenu(this.shortcuts, namer));
        this.menuBuilder.register(windowsMenu(this.shortcuts, namer));
        this.menuBuilder.prune();

        ChangesActions.addContextMenuItems(false, this.shortcuts, namer);
    }

    public ActionDecorator getDecorator() {
        return this.shortcuts;
    }

    public void attach(final ActionRegistry registry, final FrameWindow frameWindow) {
        final HandlerRegistry handlers = new HandlerRegistry();
        // The window registers its handlers first, so attachToShell gets the complete handler set.
        frameWindow.registerWindows(handlers);

        this.menuBuilder.attachToShell(registry, handlers, frameWindow.getShell());
    }

    //region Menus
    private MenuModel fileMenu(final ActionRegistrar actions, final ActionNamer namer) {
        final MenuModel menu = new MenuModel(Flags.getFileLabel());

        // The save item gets an explicit icon, title and description; the export item uses only
        // what namer and the registrar give it.
        menu.addActionItem(fileSaveAction, namer, actions).setIconAndText(CompareImages.getSaveImage(), SaveStrings.getSaveTitle(), SaveStrings.getSaveDescription());
        menu.addActionItem(fileExportHtmlAction, namer, actions);

        menu.addSeparator();

        BaseWindow.addCloseItem(menu, actions, namer);

        return menu;
    }

    private MenuModel editorMenu(final ActionRegistrar actions, final ActionNamer namer) {
        return CompareActions.createEditorKeyMap(Flags.getEditLabel(), true, actions, namer);
    }

    private MenuModel viewMenu(final ActionRegistrar actions, final ActionNamer namer) {
        final MenuModel menu = new MenuModel(Flags.getViewLabel());

        // Refresh uses a fixed label from ReloadStrings instead of going through namer.
        menu.addActionItemWithLabel(refreshAction, ReloadStrings.getReloadLabel(), actions).setIconAndText(Icons.getRefreshImage(), ReloadStrings.getReloadActionName(), ReloadStrings.getReloadDescription());
        menu.addSeparator();

        CompareActions.addViewActions(menu, actions, namer);

        return menu;
    }

    private MenuModel navigationMenu(final ActionRegistrar actions, final ActionNamer namer) {
        return CompareActions.createNavigationKeyMap(Flags.getGoToLabel(), actions, namer);
    }

    private MenuModel windowsMenu(final ActionRegistrar actions, final ActionNamer namer) {
        final MenuModel menu = new MenuModel(Flags.getWindowLabel());

        BaseWindow.addWindowButtons(menu, actions, namer);
        menu.addId("windows");

        return menu;
    }
    //endregion
}
