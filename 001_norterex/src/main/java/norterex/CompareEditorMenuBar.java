/*
 * Builds the compare editor's menu model once, at construction. The File, Edit, View and Window
 * menus are added in that order, and each item registers its action with one shared
 * ShortcutRegistry. The model is pruned only after all four menus are in. dispatch must be called
 * afterwards with the live window to bind the model to that window's shell.
 */
package norterex;

public final class CompareEditorMenuBar {

	/**
	 * Public so other code can refer to the save item, which gets its icon and texts from
	 * SaveStrings here.
	 */
	public static final ActionEvent fileSaveId = ActionEvent.of("file-save");

	/**
	 * Passed to every menu builder as the ActionRegistrar and exposed through getRootMenu.
	 */
	private final ShortcutRegistry rootMenu;
	private final MenuBarModel menuManager;

	public CompareEditorMenuBar(ActionNamer actionNamer) {
		rootMenu = new ShortcutRegistry();
		menuManager = new MenuBarModel();
		menuManager.register(createFileMenu(rootMenu, actionNamer));
		menuManager.register(createEditMenu(rootMenu, actionNamer));
		menuManager.register(createViewMenu(rootMenu, actionNamer));
		menuManager.register(createWindowMenu(rootMenu, actionNamer));
		// Runs only after all four menus are registered, so it sees the complete model.
		menuManager.prune();
	}

	public ActionDecorator getRootMenu() {
		return rootMenu;
	}

	public void dispatch(ActionRegistry actionRegistry, FrameWindow frameWindow) {
		// A new handler registry is made on each call and filled by the frame window before the
		// menus are attached.
		HandlerRegistry handlerRegistry = new HandlerRegistry();
		frameWindow.registerWindows(handlerRegistry);
		menuManager.attachToShell(actionRegistry, handlerRegistry, frameWindow.getShell());
	}

	private MenuModel createFileMenu(ActionRegistrar actionRegistrar, ActionNamer actionNamer) {
		MenuModel fileMenu = new MenuModel("File");
		ActionBuilder saveItem = fileMenu.addActionItem(fileSaveId, actionNamer, actionRegistrar);
		saveItem.setIconAndText(CompareIcons.getSaveIcon(), SaveStrings.getSaveName(), SaveStrings.getSaveDescription());
		// The auto-save option is a plain action item, registered like the save item but without
		// its own icon or text.
		fileMenu.addActionItem(CompareEditorSettings.autoSaveOption, actionNamer, actionRegistrar);
		fileMenu.addSeparator();
		BaseWindow.addCloseItem(fileMenu, actionRegistrar, actionNamer);
		return fileMenu;
	}

	private MenuModel createEditMenu(ActionRegistrar actionRegistrar, ActionNamer actionNamer) {
		MenuModel editMenu = new MenuModel("Edit");
		EditorActions.registerEditActions(editMenu, actionRegistrar, actionNamer);
		editMenu.addSeparator();
		editMenu.addActionItem(CompareEditorSettings.blockSelectionOption, actionNamer, actionRegistrar);
		editMenu.addSeparator();
		EditorActions.registerSearchActions(editMenu, true, actionRegistrar, actionNamer);
		EditorActions.registerGotoLine(editMenu, actionRegistrar, actionNamer);
		editMenu.addSeparator();
		editMenu.addActionItem(CompareEditorSettings.replaceTabsOption, actionNamer, actionRegistrar);
		editMenu.addActionItem(CompareEditorSettings.enforceLineEndingOption, actionNamer, actionRegistrar);
		return editMenu;
	}

	private MenuModel createViewMenu(ActionRegistrar actionRegistrar, ActionNamer actionNamer) {
		MenuModel viewMenu = new MenuModel("View");
		viewMenu.addSeparator();
		BaseWindow.addFullScreenItem(viewMenu, actionRegistrar, actionNamer);
		viewMenu.addSeparator();
		EditorActions.registerSyntaxAndLineNumbers(viewMenu, actionRegistrar, actionNamer);
		viewMenu.addSeparator();
		viewMenu.addActionItem(EditorActions.viewSettingsAction, actionNamer, actionRegistrar);
		viewMenu.addActionItem(EditorActions.rememberViewAction, actionNamer, actionRegistrar);
		return viewMenu;
	}

	private MenuModel createWindowMenu(ActionRegistrar actionRegistrar, ActionNamer actionNamer) {
		MenuModel windowMenu = new MenuModel("Window");
		BaseWindow.addWindowButtons(windowMenu, actionRegistrar, actionNamer);
		windowMenu.addId("windows");
		return windowMenu;
	}
}
