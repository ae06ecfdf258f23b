/*
 * Window that shows three versions of one file and lets the user stage, unstage or discard changes
 * between them. The left pane carries the file name, the middle pane is the index and the right
 * pane is the working tree. createCompareData loads the three texts and decides whether they may
 * be edited. createContents builds the TextPairEditor. preOpen needs that editor to build the
 * toolbar and its IndexEditorPresenter, and createButtonBar and onShellReady in turn need that
 * toolbar. Closing goes through the presenter's save and change state. onClosed unregisters the
 * listeners and may store the layout.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Set;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class IndexEditor extends DialogFrame implements ModificationListener, ChangedKeysListener {
	private final TextSearchSupport fileSystem;
	private final ComparePair initialSelection;
	private final String fileName;
	private final String title;
	private final LinkPair settings;
	private final ViewLayouts actionSet;
	private final ActionShortcutRegistry actionRegistry;
	private final LayoutSettings layoutSettings;
	private final MergeSidesInfo compareData;
	private final ReaderWriterFactory leftText;
	private final ReaderWriterFactory rightText;
	private final SaveStageHandler resolver;
	private final ChangeRegistry preferences;
	private TextPairEditor contentPanel;
	private IndexEditorToolbar toolbar;
	private CaretStatusTracker lineEndingsBar;

	/**
	 * Loads the three documents. Only base and right get a line separator writer taken from their
	 * detected LineEndingType, so saving reuses that ending. The left side gets none, and false is
	 * passed for it. consistentLineEndings is passed twice, and onOpen reads it back through
	 * isBaseEdited and isRightEdited. Example: if only the right file is MIXED, both flags are
	 * false and onOpen shows the mixed line-endings warning.
	 */
	public static MergeSidesInfo createCompareData(final @NotNull Path leftPath, final @NotNull Path basePath, final @NotNull Path rightPath, final @NotNull TextFileSupport leftSupport,
			final @NotNull TextFileSupport baseSupport, final @NotNull TextFileSupport rightSupport) throws IOException {
		final ParsedDocument leftDoc = ParsedDocument.load(leftPath, leftSupport);
		final ParsedDocument baseDoc = ParsedDocument.load(basePath, baseSupport);
		final ParsedDocument rightDoc = ParsedDocument.load(rightPath, rightSupport);
		baseSupport.setLineSeparatorWriter(baseDoc.getMetadata().supplyLineSeparatorWriter());
		rightSupport.setLineSeparatorWriter(rightDoc.getMetadata().supplyLineSeparatorWriter());
		// editing is only allowed when no side mixes line endings
		final boolean consistentLineEndings = leftDoc.getMetadata() != LineEndingType.MIXED && baseDoc.getMetadata() != LineEndingType.MIXED && rightDoc.getMetadata() != LineEndingType.MIXED;
		return new MergeSidesInfo(leftDoc.getLines(), baseDoc.getLines(), rightDoc.getLines(), false, consistentLineEndings, consistentLineEndings, PathUtils.getName(leftPath), PathUtils.getName(basePath),
				PathUtils.getName(rightPath));
	}

	/**
	 * The settings pair is built from settingsHolder before initialize runs. setSaveEnabled(false)
	 * gives the window its plain title with no "*".
	 */
	public IndexEditor(final @NotNull FrameManager frame, final @Nullable ComparePair initialSelection, final @NotNull String fileName, final String title, final ChangeRegistry preferences,
			final @NotNull CompareSettingsHolder settingsHolder, final @NotNull ViewLayouts actionSet, final @NotNull ActionShortcutRegistry actionRegistry, final @NotNull LayoutSettings layoutSettings,
			final @NotNull MergeSidesInfo compareData, final @NotNull ReaderWriterFactory leftText, final @NotNull ReaderWriterFactory rightText, final @NotNull SaveStageHandler resolver,
			final @NotNull TextSearchSupport fileSystem, final @NotNull UsageStats usage) {
		super(frame, "git.indexEditor");
		this.initialSelection = initialSelection;
		this.fileName = fileName;
		this.title = title;
		this.preferences = preferences;
		this.actionSet = actionSet;
		this.actionRegistry = actionRegistry;
		this.layoutSettings = layoutSettings;
		this.compareData = compareData;
		this.leftText = leftText;
		this.rightText = rightText;
		this.resolver = resolver;
		this.fileSystem = fileSystem;
		settings = CompareSettingsHolder.create(settingsHolder);
		setSaveEnabled(false);
		initialize();
		usage.recordInvocation("window.indexEditor");
	}

	@Override
	public void event(final @NotNull Set set) {
		contentPanel.refresh();
	}

	@Override
	protected @NotNull Control createContents(final @NotNull Composite parent) {
		final Composite panel = WidgetFactory.createPanel(parent);
		WidgetUtils.runWhileHidden(panel, NoOpRunnable.NO_OP);
		final ClearingStyleUpdater styleUpdater = new ClearingStyleUpdater();
		// The second element of settings is cast to GroupSettings here. IndexEditorToolbar casts
		// the same element to CompareSettingsHolder, so it must be of both types.
		contentPanel = new TextPairEditor(panel, layoutSettings.getLayout(), true, styleUpdater, fileSystem, fileSystem.getSearchOptions(), (GroupSettings) settings.getSecond());
		contentPanel.setLeftText(fileName);
		contentPanel.setResultText("Index");
		contentPanel.setRightText("Working Tree");
		// The nine labels cover unstage, discard and stage, each for the inner line, the whole
		// line and the selection.
		contentPanel.setStatusListener(new ThreePaneApplyLabels(ChangeLabels.unstageInnerLineLabel(), ChangeLabels.unstageLineLabel(), ChangeLabels.unstageSelectionLabel(), ChangeLabels.discardInnerLineLabel(),
				ChangeLabels.discardLineLabel(), ChangeLabels.discardSelectionLabel(), ChangeLabels.stageInnerLineLabel(), ChangeLabels.stageLineLabel(), ChangeLabels.stageSelectionLabel()));
		layoutButtons(contentPanel.getControl(), null, createLineEndingsBar(panel), panel);
		return panel;
	}

	@Override
	protected void preOpen(final Shell parentShell) {
		// contentPanel must already exist, because the toolbar and presenter act on it. The
		// presenter receives both readers and writers and the save handler before attach.
		toolbar = new IndexEditorToolbar(contentPanel, getShellScope(), settings, this, this, actionSet, actionRegistry, fileSystem);
		toolbar.getModel2().init(leftText, rightText, resolver);
		toolbar.attach();
	}

	@Override
	protected void onShellReady(final @NotNull Shell newShell) {
		toolbar.applySettings(this);
	}

	@Override
	protected void setUpShell(final @NotNull Shell newShell) {
		setSaveEnabled(false);
		preferences.register("settings.preferences.textcomponents", this);
		super.setUpShell(newShell);
	}

	@Override
	protected Control createButtonBar(final @NotNull Shell parent) {
		return toolbar.createControl(parent);
	}

	@Override
	public void setSaveEnabled(final boolean modified) {
		if (isDisposed()) {
			return;
		}
		setTitle(modified ? "*" + title : title);
		setModified(modified);
	}

	@Override
	protected void pulseLifecycle() {
		final WindowBoundsController fr = new WindowBoundsController(this);
		setLifecycle(fr);
		// With no initial selection, the bounds stored under "git.indexEditor" are applied, with
		// centered bounds as the fallback computation, and the document loads with both flags
		// true.
		if (initialSelection == null) {
			fr.applyPlacement(this.getFrameManager().getSession().get("git.indexEditor"), WindowBoundsController.computeInitialBounds(this.getCenteredBounds(), this));
			contentPanel.loadDocument(compareData, true, true, NoOpRunnable.NO_OP);
		} else {
			final MergeEditorPane leftPane;
			final MergeEditorPane rightPane;
			// A locked left side shows the left and merge panes, otherwise the merge and right
			// panes. The two chosen panes later receive focus and the restored carets.
			if (initialSelection.leftLocked) {
				contentPanel.applySettings(MergeLayout.LEFT_MERGE);
				leftPane = contentPanel.getLeftPane();
				rightPane = contentPanel.getMergePane();
			} else {
				contentPanel.applySettings(MergeLayout.MERGE_RIGHT);
				leftPane = contentPanel.getMergePane();
				rightPane = contentPanel.getRightPane();
			}
			contentPanel.loadDocument(compareData, false, false, NoOpRunnable.NO_OP);
			if (initialSelection.rightLocked) {
				rightPane.focus();
			} else {
				leftPane.focus();
			}
			final Shell shell = this.getShell();
			// The shell is sent to the back, sized to its minimum and laid out. This lets the
			// caret cells be measured before the final placement.
			shell.moveBelow(null);
			final Point minimumSize = shell.getMinimumSize();
			shell.setBounds(0, 0, minimumSize.x, minimumSize.y);
			shell.layout(true, true);
			final LayoutCell leftCell = leftPane.createCaretSnapshot();
			final LayoutCell rightCell = rightPane.createCaretSnapshot();
			// The shell is placed so that the left caret cell lands on the selection. Example:
			// selection left 400 and cell left 120 give x 280. The width grows only by the amount
			// the selection span exceeds the cell span: spans 700 and 500 add 200, and a smaller
			// span adds 0.
			final int i = initialSelection.left.getLeft() - leftCell.getLeft();
			final int i2 = initialSelection.left.getTop() - leftCell.getTop();
			final int i3 = minimumSize.x + Math.max(0, initialSelection.right.getRight() - initialSelection.left.getLeft() - (rightCell.getRight() - leftCell.getLeft()));
			final int i4 = minimumSize.y + Math.max(0, initialSelection.right.getBottom() - initialSelection.left.getTop() - (rightCell.getBottom() - leftCell.getTop()));
			shell.setBounds(new Rectangle(i, i2, i3, i4));
			// The carets are restored only after the bounds are final, so they map to the placed
			// panes.
			leftPane.restoreCaret(initialSelection.left, true);
			rightPane.restoreCaret(initialSelection.right, true);
			// The shell is raised after 500 ms. If it was closed meanwhile, the raise is skipped.
			DisplayManager.timerExec(500, () -> {
				if (shell.isDisposed()) {
					return;
				}
				shell.moveAbove(null);
			});
		}
	}

	@Override
	protected void onOpen() {
		super.onOpen();
		contentPanel.addCaretListener(lineEndingsBar.getCaretListener());
		// Warns when either editable side was disabled by mixed line endings. asyncExec shows the
		// dialog after onOpen returns.
		if (!compareData.isBaseEdited() || !compareData.isRightEdited()) {
			DisplayManager.asyncExec(() -> MessageDialog2.warn("sgIndexEditorMixedLineEndings", getDisplayText(), "The file is not editable because of mixed line-endings.",
					"At least one of the file contents contains mixed (inconsistent) line-endings. To prevent overwriting intentional mixed line-endings, editing and saving is disabled.", false, getShellScope())
					.setCallback(OptionHandler.NO_OP), this);
		}
	}

	@Override
	protected @NotNull WindowCloseState getCloseState() {
		final IndexEditorPresenter model = toolbar.getModel2();
		if (model.isSaving()) {
			return WindowCloseState.RUNNING_COMMAND;
		}
		return model.hasChanges() ? WindowCloseState.UNSAVED_CHANGES : WindowCloseState.OK;
	}

	@Override
	protected void closeOrHide(final boolean force) {
		final WindowCloseState closeState = this.getCloseState();
		if (closeState == WindowCloseState.OK) {
			super.closeOrHide(force);
		} else if (closeState == WindowCloseState.UNSAVED_CHANGES) {
			toolbar.getModel2().confirmClose((Runnable) () -> super.closeOrHide(force));
		}
	}

	@Override
	protected void onClosed() {
		super.onClosed();
		preferences.unregister(this);
		fileSystem.unregister(contentPanel);
		toolbar.detach();
		// The layout is stored only for windows opened without a selection, so a layout forced by
		// the locked side is not saved.
		if (initialSelection == null) {
			layoutSettings.setLayout(contentPanel.getSettings());
		}
	}

	private Control createLineEndingsBar(final Composite parent) {
		// A spacer is followed by the CaretStatusTracker. onOpen later attaches its caret listener
		// to contentPanel.
		final DialogBuilder builder = new DialogBuilder(parent);
		builder.addSpacer();
		lineEndingsBar = new CaretStatusTracker(builder);
		return builder.finishComposite();
	}
}
