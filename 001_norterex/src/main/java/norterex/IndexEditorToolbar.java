/*
 * Builds the IndexEditorPresenter on the editor's highlight context and registers actions under
 * shortcut ids. These cover window commands taken from the frame, four layout toggles, take-left
 * and take-right, the compare, highlight and search actions, go-to-line and diff navigation.
 * createControl lays out a strip from a subset of those ids. applySettings hands the registry and
 * frame to the view layouts.
 */
package norterex;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Binds the actions of the Index Editor and builds its toolbar.
 */
final class IndexEditorToolbar extends ManagedPanel {
	private final IndexEditorPresenter model;
	private final ViewLayouts actionSet;

	public IndexEditorToolbar(final @NotNull HighlightContext highlight, final @NotNull ShellScope shellScope, final @NotNull LinkPair link, final @NotNull ModificationListener modListener,
			final @NotNull FrameWindow frame, final @NotNull ViewLayouts layouts, final @NotNull ActionShortcutRegistry registry, final @NotNull SearchSettingsHolder searchSettings) {
		super(layouts.getLayout(), registry);
		actionSet = layouts;
		model = new IndexEditorPresenter(highlight, modListener, shellScope);
		// The presenter is bound to the default layout id. IndexEditor also queries it for saving
		// state, changes and close confirmation.
		bind(ViewLayouts.VIEW_LAYOUT_DEFAULT, model);
		bind(BaseWindow.FILE_CLOSE, frame.getCloseAction());
		// The full screen id is bound only where BaseWindow reports support for it.
		if (BaseWindow.FULL_SCREEN_SUPPORTED) {
			bind(BaseWindow.FULL_SCREEN, frame.getFullScreenAction());
		}
		bind(BaseWindow.MAXIMIZE, frame.getZoomAction());
		bind(BaseWindow.MINIMIZE, frame.getMinimizeAction());
		bind(EditorActions.undoAction, new ExpandAllAction(highlight));
		bind(EditorActions.redoAction, new NonNullNodeAction(highlight));
		bind(EditorActions.cutAction, new CharacterNodeSelectAction(highlight));
		bind(EditorActions.copyAction, new FirstNodeSelectAction(highlight));
		bind(EditorActions.pasteAction, new CharacterNodeFilterAction(highlight));
		// true selects the left side for takeLeft, false the right side for takeRight.
		bind(CompareActions.takeLeft, new MergerToggleAction(highlight, true));
		bind(CompareActions.takeRight, new MergerToggleAction(highlight, false));
		// For example, VIEW_LAYOUT_HEAD_INDEX maps to LEFT_MERGE, the same layout IndexEditor
		// applies when the left side is locked.
		bind(ViewLayouts.VIEW_LAYOUT_HEAD_INDEX_WT, new LayoutModeToggle(MergeLayout.LEFT_MERGE_RIGHT, highlight));
		bind(ViewLayouts.VIEW_LAYOUT_HEAD_INDEX, new LayoutModeToggle(MergeLayout.LEFT_MERGE, highlight));
		bind(ViewLayouts.VIEW_LAYOUT_HEAD_WT_ABOVE_INDEX, new LayoutModeToggle(MergeLayout.LEFT_RIGHT_MERGE, highlight));
		bind(ViewLayouts.VIEW_LAYOUT_INDEX_WT, new LayoutModeToggle(MergeLayout.MERGE_RIGHT, highlight));
		// link.getSecond() must be a CompareSettingsHolder; any other type fails with a
		// ClassCastException here.
		CompareActions.addCompareActions(highlight, ((CompareSettingsHolder) link.getSecond()).getSettings(), getContainer(), getActionDecorator());
		HighlightRunner.highlight(link, shellScope, highlight, getContainer(), getActionDecorator());
		EditorActions.registerSearchActionsFor(highlight, true, searchSettings, shellScope, getContainer(), getActionDecorator());
		bind(EditorActions.gotoLineAction, new GoToLineTreeAction(highlight, shellScope));
		bind(CompareActions.previousDiff, DiffNavigationAction.previous(highlight));
		bind(CompareActions.nextDiff, DiffNavigationAction.next(highlight));
	}

	public IndexEditorPresenter getModel2() {
		return model;
	}

	public Control createControl(final Shell shell) {
		// Strip order is: default layout item, stretch, navigation items, stretch, take left, take
		// right.
		final ToolbarModel toolbar = new ToolbarModel();
		toolbar.addItem(ViewLayouts.VIEW_LAYOUT_DEFAULT);
		toolbar.addStretch(false);
		CompareActions.addNavigationItems(toolbar);
		toolbar.addStretch(false);
		toolbar.addItem(CompareActions.takeLeft);
		toolbar.addItem(CompareActions.takeRight);
		return PanelBuilder.buildInShell(toolbar, getActionRegistry(), shell);
	}

	public void applySettings(final FrameWindow frame) {
		actionSet.addToLayout(getActionRegistry(), frame);
	}
}
