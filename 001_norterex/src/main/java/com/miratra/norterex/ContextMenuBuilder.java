/*
 * Builds the main menu bar in a fixed order. It binds window, repository and documentation actions
 * into a ManagedPanel, then walks the menu bar model with ActionMenuListener so that each
 * remaining action id gets a disabled placeholder. The panel is attached before the model is
 * attached to the SWT menu, together with a handler registry for the tools and windows submenus.
 * On refresh it gathers the selection snapshots of open repository frames and hands them to the
 * reopen hook.
 */
package com.miratra.norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;

import norterex.ActionDecorator;
import norterex.ActionHandler;
import norterex.DialogFrame;
import norterex.DisplayManager;
import norterex.ExitHandler;
import norterex.ExternalTool;
import norterex.FrameManager;
import norterex.GitUser;
import norterex.HandlerRegistry;
import norterex.LazyMenu;
import norterex.MainMenuFactory;
import norterex.ManagedPanel;
import norterex.MenuBarModel;
import norterex.OpenUrlAction;
import norterex.RepositoryFrame;
import norterex.ShellScope;
import norterex.ToolRegistry;
import norterex.WindowMenu;
import norterex.WindowState;

/**
 * Builds the application menu bar for the given menu and, when the menu is refreshed, stores the
 * selections of the repository windows to reopen them at the next start.
 */
final class ContextMenuBuilder extends ExitHandler {

    final NorteRexApplication appContext;
    private final ActionDecorator menuContext;

    public ContextMenuBuilder(@NotNull NorteRexApplication appContext, @NotNull ActionDecorator menuContext) {
        super(GitUser.getAuthorEmail());

        this.appContext = appContext;
        this.menuContext = menuContext;
    }

    @Override
    public void onExit() {
    }

    @Override
    public void refreshMenu(FrameManager scope) {
        // A refresh stores the current selections of all repository frames for reopening.
        openSelectedRepositories(scope);
    }

    @Override
    public void buildMenu(@NotNull Menu menu, FrameManager manager) {
        // The same root scope is passed to the add and clone actions and to both URL actions.
        ShellScope root = DisplayManager.getPlatformHelper().getRootScope();

        ManagedPanel listener = new ManagedPanel(menuContext, this.appContext.getManagerProvider());
        listener.bind(com.miratra.norterex.ActionIds.newWindow, appContext.getWindowActions().newWindowAction());
        listener.bind(com.miratra.norterex.ActionIds.logRepository, appContext.getWindowActions().openLogAction());
        listener.bind(com.miratra.norterex.ActionIds.newStandardWindow, appContext.getWindowActions().openStandardAction());
        listener.bind(com.miratra.norterex.ActionIds.windowWorkingTree, appContext.getWindowActions().openWorkTreeAction());

        listener.bind(com.miratra.norterex.ActionIds.repositoryAdd, new RepositoryAddAction(this, root));
        listener.bind(com.miratra.norterex.ActionIds.repositoryClone, new RepositoryCloneAction(this, root));
        listener.bind(com.miratra.norterex.ActionIds.openDocumentation, OpenUrlAction.createDocumentationAction(root));
        listener.bind(com.miratra.norterex.ActionIds.openUserEcho, OpenUrlAction.createUserechoAction(root));
        // These bindings happen before the visit, so ActionMenuListener finds them in the registry
        // and only fills the ids left unbound.
        MainMenuFactory context = appContext.getMenuRegistry().getHistory();
        MenuBarModel build = context.getMenuBar();
        build.visitItems(new ActionMenuListener(this, context, listener));
        // Attached after the visit, once every id the visitor reached has been bound.
        listener.attach();
        ActionHandler tools = createSubmenu("tools", appContext.tools(), manager);
        build.attachToMenu(listener.getActionRegistry(), tools, menu);
    }

    private void openSelectedRepositories(FrameManager scope) {
        List<WindowState> selections = new ArrayList<>();
        Iterable<DialogFrame> frames = scope.getFrames();
        // Frames of any other type are ignored, and so are repository frames whose snapshot is
        // null. The order of the saved states follows the frame iteration order.
        for (Object fo : frames) {
            if (!(fo instanceof RepositoryFrame)) {
                continue;
            }
            RepositoryFrame frame = (RepositoryFrame) fo;
            final WindowState sel = frame.getSelectionSnapshot();
            if (sel == null) {
                continue;
            }
            selections.add(sel);
        }
        // With no selection at all nothing is stored.
        if (selections.isEmpty()) {
            return;
        }

        appContext.getAppModel().getHooks().getRepositoriesToReopen().saveWindows(selections);
    }

    /**
     * Returns a registry with two lazy handlers. The id passed in (here "tools") fills its menu
     * with one header per external tool name, and "windows" builds a WindowMenu over the frame
     * manager.
     */
    private ActionHandler createSubmenu(String id, ToolRegistry toolLauncher, FrameManager dialog) {
        HandlerRegistry r = new HandlerRegistry();
        r.register(id, (Consumer<LazyMenu>) menu -> {
            for (ExternalTool tool : toolLauncher.getDefaultFileName()) {
                menu.addHeader(tool.getName());
            }
        });
        r.register("windows", (Consumer<LazyMenu>) menu -> new WindowMenu(menu, dialog));
        return r;
    }
}
