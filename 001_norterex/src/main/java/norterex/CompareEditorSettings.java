/*
 * Builds the action set for a file compare editor window. The constructor binds window, save,
 * auto-save, edit, search, go-to-line, syntax and view-settings command ids to actions on the
 * inherited registry, and keeps the FileCompareModel it creates as the save action. bindKeys later
 * hands that registry to a frame window for key dispatch. createControl builds a toolbar holding
 * only the save command.
 */
package norterex;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public final class CompareEditorSettings extends ManagedPanel {
	/**
	 * Command ids for the four editor options. bindOptionLabels gives them display names, and the
	 * constructor binds each to an action.
	 */
	public static final ActionEvent enforceLineEndingOption = ActionEvent.of("eofEnforceLineEnding");
	public static final ActionEvent replaceTabsOption = ActionEvent.of("replaceTabsWithSpaces");
	public static final ActionEvent autoSaveOption = ActionEvent.of("saveAuto");
	public static final ActionEvent blockSelectionOption = ActionEvent.of("blockSelection");

	private final CompareEditorMenuBar editorHost;
	private final FileCompareModel compareFile;

	/**
	 * Adds the display text for each option id and files every entry under the given category id
	 * through setCategory.
	 */
	public static void bindOptionLabels(String labelId, NameMapping map) {
		map.add(enforceLineEndingOption, "Enforce Line Ending on End of File").setCategory(labelId);
		map.add(replaceTabsOption, "Replace Tabs With Spaces").setCategory(labelId);
		map.add(autoSaveOption, "Auto-Save").setCategory(labelId);
		map.add(blockSelectionOption, "Block Selection").setCategory(labelId);
	}

	public CompareEditorSettings(final FileEditor session, TitleListener titleUpdater, EditorGroupView editor, LinkPair compareProvider, EditorContext context, ShellScope dialogContext) {
		super(context.getFileOptions().getRootMenu(), context.getManagerProvider());
		editorHost = context.getFileOptions();

		bind(BaseWindow.FILE_CLOSE, session.getCloseAction());
		// Full-screen is bound only when the platform flag is set; otherwise that id has no action
		// here.
		if (BaseWindow.FULL_SCREEN_SUPPORTED) {
			bind(BaseWindow.FULL_SCREEN, session.getFullScreenAction());
		}
		bind(BaseWindow.MAXIMIZE, session.getZoomAction());
		bind(BaseWindow.MINIMIZE, session.getMinimizeAction());
		// The save id runs the compare model itself, so getCompareFile returns the very object
		// that saving goes through.
		compareFile = new FileCompareModel(titleUpdater, dialogContext);
		bind(CompareEditorMenuBar.fileSaveId, compareFile);
		bind(autoSaveOption, new AutoSaveAction(session, context.getPreferences()));

		// Each standard edit command id is bound to an action built on the editor group view.
		bind(EditorActions.undoAction, new ExpandAllAction(editor));
		bind(EditorActions.redoAction, new NonNullNodeAction(editor));
		bind(EditorActions.cutAction, new CharacterNodeSelectAction(editor));
		bind(EditorActions.copyAction, new FirstNodeSelectAction(editor));
		bind(EditorActions.pasteAction, new CharacterNodeFilterAction(editor));
		bind(enforceLineEndingOption, new EofEnforceToggle(session, context.getPreferences()));
		bind(replaceTabsOption, new TrimTrailingWhitespaceAction(editor));
		bind(blockSelectionOption, new BlockSelectionToggleAction(session));

		// Search actions go through a shared registration helper instead of bind, and receive this
		// panel's container and action decorator.
		EditorActions.registerSearchActionsFor(editor, true, context.getFileIo(), dialogContext, getContainer(), getActionDecorator());
		bind(EditorActions.gotoLineAction, new GoToLineTreeAction(editor, dialogContext));

		bind(EditorActions.setSyntaxAction, AbstractSyntaxHighlightingAction.create(editor, dialogContext));
        // Assumes the second element of the pair is an TextDisplaySettings.
        bind(EditorActions.viewSettingsAction, SettingsPage.create(editor, (TextDisplaySettings)compareProvider.getSecond(), dialogContext));
		// The remember-view id wraps the whole link pair, while the view-settings id above uses
		// only its second element.
		bind(EditorActions.rememberViewAction, SettingsPage.wrap(compareProvider));
	}

	/**
	 * Works only after the constructor's bindings exist; it forwards the registry to the
	 * file-options host, which dispatches it to the target window.
	 */
	public void bindKeys(FrameWindow target) {
		editorHost.dispatch(getActionRegistry(), target);
	}

	public Control createControl(Shell parent) {
		ToolbarModel toolbar = new ToolbarModel();
		toolbar.addItem(CompareEditorMenuBar.fileSaveId);

		return PanelBuilder.buildInShell(toolbar, getActionRegistry(), parent);
	}

	public FileCompareModel getCompareFile() {
		return compareFile;
	}
}
