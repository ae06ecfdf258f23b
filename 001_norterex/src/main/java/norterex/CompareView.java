/*
 * Binds a compare frame's actions and builds its toolbar. The constructor installs editor handlers
 * on the frame's diff panel, then binds HTML export, the window actions, and optional save and
 * reload actions into the inherited registry. createControl builds the toolbar over that registry,
 * and dispatchEvent attaches the registry to a window. The constructor needs the frame's diff
 * panel to exist already.
 */
package norterex;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Panel for compare/editor views.
 */
final class CompareView extends ManagedPanel {
	//
	// data
	//

	private final WorktreeActions actions;

	//
	// constructor
	//

	public CompareView(ShellScope shellScope, LinkPair factory,
			AbstractCompareTab compareTab, CompareSideInput leftSource, CompareSideInput rightSource, String prefix,
			@NotNull WorktreeActions actions,
			@NotNull ActionShortcutRegistry menuSource, @Nullable Action loaderAction,
			SearchSettingsHolder region,
			UiState storage) {
		super(actions.getDecorator(), menuSource);
		if (actions == null) {
			throwNullCheck(0);
		}
		if (menuSource == null) {
			throwNullCheck(1);
		}
		this.actions = actions;
		CompareActions.installEditorHandlers(compareTab.getDiffPanel(), factory, region, shellScope, this, storage.getTreeState());

		bind(WorktreeActions.fileExportHtmlAction,
				new HtmlExportAction(compareTab.getDiffPanel(), prefix + leftSource.getDisplayName(), prefix + rightSource.getDisplayName(), shellScope)
		);

		bind(BaseWindow.FILE_CLOSE, compareTab.getCloseAction());
		if (BaseWindow.FULL_SCREEN_SUPPORTED) {
			bind(BaseWindow.FULL_SCREEN, compareTab.getFullScreenAction());
		}
		bind(BaseWindow.MAXIMIZE, compareTab.getZoomAction());
		bind(BaseWindow.MINIMIZE, compareTab.getMinimizeAction());

		// Save is bound only when a loader action exists, even though the toolbar always lists the
		// save item.
		if (loaderAction != null) {
			bind(WorktreeActions.fileSaveAction, loaderAction);
		}

		// Reload is bound only if at least one side has a comparator.
		ReloadAction reloadAction = leftSource.getComparator() == null && rightSource.getComparator() == null ? null : new ReloadAction(compareTab);
		if (reloadAction != null) {
			bind(WorktreeActions.refreshAction, reloadAction);
		}
		compareTab.getDiffPanel().installActions(this);
	}


	//
	// methods from ManagedPanel
	//

	public Control createControl(Shell shell) {
		ToolbarModel toolbar = new ToolbarModel();
		toolbar.addItem(WorktreeActions.fileSaveAction);
		toolbar.addItem(WorktreeActions.refreshAction);
		// The stretches split the toolbar into groups: save and reload, then navigation, then the
		// take-left and take-right actions.
		toolbar.addStretch(false);
		CompareActions.addNavigationItems(toolbar);
		toolbar.addStretch(false);
		toolbar.addItem(CompareActions.takeLeft);
		toolbar.addItem(CompareActions.takeRight);
		return PanelBuilder.buildInShell(toolbar, getActionRegistry(), shell);
	}

	public void dispatchEvent(FrameWindow window) {
		actions.attach(getActionRegistry(), window);
	}


	//
	// private methods
	//

	private static void throwNullCheck(int argNumber) {
		// Index 1 reports the menuSource argument; any other index reports actions.
		Object[] arguments = new Object[1];
		switch (argNumber) {
			default:
				arguments[0] = "6";
				break;
			case 1:
				arguments[0] = "7";
				break;
		}
		String msg = String.format("Argument %s for @NotNull parameter must not be null", arguments);
		throw new IllegalArgumentException(msg);
	}
}
