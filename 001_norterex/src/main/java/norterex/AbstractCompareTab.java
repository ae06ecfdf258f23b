/*
 * Base frame for comparing two sources side by side. The constructor stores the two sides and
 * shared services. createContents builds the FileComparePanel and the diff-options control, and
 * preOpen builds the CompareView that binds toolbar actions. setUpShell runs the first comparison.
 * Subclasses supply compareSources, which loads both sides and passes the results to
 * updateComparison to fill the panel. Reloads and closing go through the subclass's runWhenReady,
 * and onClosed undoes the registrations made in setUpShell and preOpen. The code relies on preOpen
 * running before createButtonBar, setUpShell and onShellReady, because each of those dereferences
 * viewPanel.
 */
package norterex;

import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base panel for file comparison frames.
 */
public abstract class AbstractCompareTab extends DialogFrame
		implements TitleListener, ChangedKeysListener {

	//
	// data
	//

	private final DiffOptionsPanel viewHolder;

	private final UiState storage;

	private final TextSearchSupport diffContext;

	/**
	 * Registered for preference changes in setUpShell and unregistered in onClosed. Unlike most
	 * constructor arguments, it is not null-checked.
	 */
	private final ChangeRegistry settingsStore;

	/**
	 * Passed to compareSources on the first comparison. On later reloads it is passed only once
	 * forceReload is set; otherwise null is passed.
	 */
	private final DocumentFactory fileOptions;

	private final WorktreeActions keys;

	private final ActionShortcutRegistry menuSource;

	/**
	 * Built from the preferences by ComparePreferences.wrapInEditor. Its second element is cast to
	 * GroupSettings for the diff panel, and the whole pair is handed to CompareView.
	 */
	private final LinkPair factory;

	/**
	 * The left-side comparison source.
	 */
	private final CompareSideInput leftSource;

	/**
	 * The right-side comparison source.
	 */
	private final CompareSideInput rightSource;

	/**
	 * The base title.
	 */
	private final String title8;

	/**
	 * The prefix for the source names.
	 */
	private final String labelPrefix;

	/**
	 * The differences panel.
	 */
	private FileComparePanel diffPanel;


	/**
	 * The comparison view panel.
	 */
	private CompareView viewPanel;

	/**
	 * <i>true</i> if reloading is forced.
	 */
	private boolean forceReload;


	//
	// abstract methods
	//

	/**
	 * Creates the optional action for the toolbar.
	 *
	 * @return the action, or <i>null</i>
	 */
	@Nullable
	protected abstract Action createLoaderAction();

	/**
	 * Determines the current close state.
	 *
	 * @return the close state
	 */
	@Override
	@NotNull
	protected abstract WindowCloseState getCloseState();

	/**
	 * Runs the given action once it's safe.
	 *
	 * @param action the action
	 */
	protected abstract void runWhenReady(@NotNull Runnable action);

	/**
	 * Loads and compares both sides with the given flags. The result of the INITIAL run in
	 * setUpShell becomes the viewHolder's force-compare state.
	 */
	protected abstract boolean compareSources(@NotNull CompareSideInput oldSource,
			@NotNull CompareSideInput newSource, @Nullable DocumentFactory fileOptions, @NotNull CompareFlags flags);


	//
	// constructor
	//

	protected AbstractCompareTab(@NotNull CompareSideInput leftSource,
			@NotNull CompareSideInput rightSource,
			String key, String labelPrefix,
			@NotNull DocumentFactory fileOptions,
			@NotNull ComparePreferences options,
			@NotNull WorktreeActions keys, @NotNull ActionShortcutRegistry menuSource,
			ChangeRegistry settingsStore,
			@NotNull FrameManager frameManager,
			@NotNull UiState storage, @NotNull TextSearchSupport diffContext) {
		// The checks run after super, so the parent frame already exists when a null argument is
		// rejected. Each check passes its own index to throwNullCheck.
		super(frameManager, "compare");
		if (leftSource == null) {
			throwNullCheck(0);
		}
		if (rightSource == null) {
			throwNullCheck(1);
		}
		if (fileOptions == null) {
			throwNullCheck(2);
		}
		if (options == null) {
			throwNullCheck(3);
		}
		if (keys == null) {
			throwNullCheck(4);
		}
		if (menuSource == null) {
			throwNullCheck(5);
		}
		if (frameManager == null) {
			throwNullCheck(6);
		}
		if (storage == null) {
			throwNullCheck(7);
		}
		if (diffContext == null) {
			throwNullCheck(8);
		}
		// Created in the constructor rather than in createContents, because the options listener,
		// setUpShell and updateComparison all use it.
		viewHolder = new DiffOptionsPanel();
		this.leftSource = leftSource;
		this.rightSource = rightSource;
		title8 = key;
		this.labelPrefix = labelPrefix;
		this.fileOptions = fileOptions;
		this.keys = keys;
		this.menuSource = menuSource;
		this.settingsStore = settingsStore;
		this.storage = storage;
		this.diffContext = diffContext;
		factory = ComparePreferences.wrapInEditor(options);
	}


	//
	// public methods from TitleListener
	//

	@Override
	public final void updateTitle(boolean dirty) {
		setTitleModified(dirty);
	}


	//
	// methods from DialogFrame
	//

	@Override
	@NotNull
	protected Control createContents(@NotNull Composite parent) {
		if (parent == null) {
			throwNullCheck(9);
		}
		// The diff panel must exist before preOpen builds the view, since CompareView reads it
		// through getDiffPanel. It is not read-only: each side's selection mode decides whether it
		// can be edited.
		Composite comparePanel = WidgetFactory.createPanel(parent);

		diffPanel = new FileComparePanel(comparePanel, true, false,
				diffContext, diffContext.getSearchOptions(),
				(GroupSettings)factory.getSecond()
		);
		diffPanel.setLeftName(leftSource.getDisplayName());
		diffPanel.setRightName(rightSource.getDisplayName());

		// When the options control fires, runWhenReady sets forceReload and clears the
		// force-compare state, then recompares with null options and INITIAL. Because forceReload
		// is now set, later reloads in rebuildMenus pass fileOptions again.
		layoutButtons(diffPanel.getMainControl(), null, viewHolder.createControl(event -> runWhenReady(() -> {
			forceReload = true;
			viewHolder.setForceCompare(false);
			compareSources(leftSource, rightSource, null, CompareFlags.INITIAL);
		}), comparePanel), comparePanel);
		if (comparePanel == null) {
			throwNullCheck(10);
		}
		return comparePanel;
	}


	@Override
	protected void preOpen(Shell shell) {
		// createLoaderAction is called here, once for each frame opening. CompareView reads
		// getDiffPanel, so createContents must already have assigned diffPanel.
		viewPanel = new CompareView(getShellScope(), factory, this, leftSource, rightSource,
				labelPrefix, keys, menuSource,
				createLoaderAction(), diffContext, storage);
	}

	@Override
	protected Control createButtonBar(@NotNull Shell shell) {
		if (shell == null) {
			throwNullCheck(11);
		}
		// The toolbar comes from viewPanel, which preOpen must have built.
		return viewPanel.createControl(shell);
	}

	@Override
	protected final void onShellReady(@NotNull Shell shell) {
		if (shell == null) {
			throwNullCheck(12);
		}
		// Attaches viewPanel's action registry to this window.
		viewPanel.dispatchEvent(this);
	}


	//
	// public methods from ChangedKeysListener
	//

	@Override
	public void event(@NotNull Set changedProperties) {
		if (changedProperties == null) {
			throwNullCheck(13);
		}
		// Any change refreshes the whole panel; the set's contents are not inspected.
		diffPanel.refresh();
	}


	//
	// methods from DialogFrame
	//

	@Override
	protected void setUpShell(@NotNull Shell shell) {
		if (shell == null) {
			throwNullCheck(14);
		}
		// Sets the plain title and clears the modified flag before the parent sets up the shell.
		setTitleModified(false);
		super.setUpShell(shell);
		viewPanel.attach();
		// event receives changes only for this key.
		settingsStore.register("settings.preferences.textcomponents", this);
		// configure the contents
		boolean forceCompare = compareSources(leftSource, rightSource, fileOptions, CompareFlags.INITIAL);
		// A true result from the first comparison enables the forced-compare option.
		viewHolder.setForceCompare(forceCompare);
	}

	@Override
	protected final void closeOrHide(boolean force) {
		// Closing waits on runWhenReady. In FileCompareTab, unsaved changes first ask for
		// confirmation, and a running save drops the close request.
		runWhenReady(() -> super.closeOrHide(force));
	}

	@Override
	protected final void onClosed() {
		super.onClosed();
		settingsStore.unregister(this);
		// The panel was built with diffContext, so it is unregistered from it here.
		diffContext.unregister(diffPanel);
		viewPanel.detach();
	}


	//
	// public methods
	//

	/**
	 * Returns the differences panel.
	 *
	 * @return the differences panel
	 */
	@NotNull
	public final CompareModel getDiffPanel() {
		// Throws IllegalStateException if called before createContents has built the panel.
		FileComparePanel panel = diffPanel;
		if (panel == null) {
			throwNullCheck(15);
		}
		return panel;
	}


	/**
	 * Compares the sources again.
	 */
	public final void rebuildMenus() {
		// Recompares with RELOAD, gated by runWhenReady like other state-changing actions.
		runWhenReady(
				() -> compareSources(leftSource,
						rightSource, forceReload ? fileOptions : null,
						CompareFlags.RELOAD)
		);
	}


	//
	// protected methods
	//

	protected final void updateComparison(FileComparisonDetails leftResult, boolean leftHEOL,
			FileComparisonDetails rightResult, boolean rightHEOL,
			CompareFlags m) {
		// A side gets character selection only if its flag is set. For example, leftHEOL true and
		// rightHEOL false give CHARACTERS on the left and NONE on the right, so ime is false. ime
		// is true only when both sides are NONE.
		TextSelectionMode lefttsm = leftHEOL ? TextSelectionMode.CHARACTERS : TextSelectionMode.NONE;
		TextSelectionMode righttsm = rightHEOL ? TextSelectionMode.CHARACTERS : TextSelectionMode.NONE;
		boolean ime = lefttsm == TextSelectionMode.NONE && righttsm == TextSelectionMode.NONE;

		// The language is looked up from both repository names together.
		Language detectedLang = diffContext.getFilePatterns().findCommonLanguage(
				leftSource.getRepository().getName(), rightSource.getRepository().getName());

		diffPanel.updateContents(
				leftResult.getLines(), rightResult.getLines(),
				ime,
				lefttsm, righttsm,
				null, null,
				m, true,
				null, null, detectedLang
		);
		// The flag is true when both sides agree on whether file info is present.
		diffPanel.setFlag(leftResult.isFileInfoPresent() == rightResult.isFileInfoPresent());

		// Reapplies the current view options to the freshly filled panel.
		viewHolder.applyTo(diffPanel);

		// A new comparison leaves the frame unmodified.
		updateTitle(false);
	}


	//
	// private methods
	//

	/**
	 * Sets the modified state of the frame.
	 *
	 * @param isNew <i>true</i> if frame is modified
	 */
	private void setTitleModified(boolean isNew) {
		// For example, a title8 of "Compare" becomes "*Compare" while modified.
		setTitle(isNew ? "*" + title8 : title8);
		setModified(isNew);
	}

	/**
	 * Cases 10 and 15 report a null return value with IllegalStateException. Every other case
	 * reports a null argument with IllegalArgumentException, and the message is built from the
	 * index in the third switch.
	 */
	private static void throwNullCheck(int argNumber) {
		String template;
		switch (argNumber) {
			case 10:
			case 15:
				template = "@NotNull method must not return null";
				break;
			default:
				template = "Argument %s for @NotNull parameter must not be null";
				break;
		}
		Object[] arguments;
		switch (argNumber) {
			case 10:
			case 15:
				arguments = new Object[]{};
				break;
			default:
				arguments = new Object[1];
				break;
		}
		switch (argNumber) {
			case 1:
				arguments[0] = "1";
				break;
			case 2:
				arguments[0] = "4";
				break;
			case 3:
				arguments[0] = "5";
				break;
			case 4:
				arguments[0] = "6";
				break;
			case 5:
				arguments[0] = "7";
				break;
			case 6:
				arguments[0] = "9";
				break;
			case 7:
				arguments[0] = "10";
				break;
			case 8:
				arguments[0] = "11";
				break;
			case 10:
			case 15:
				break;
			default:
				arguments[0] = "0";
				break;
		}
		String msg = String.format(template, arguments);
		RuntimeException ex;
		switch (argNumber) {
			case 10:
			case 15:
				ex = new IllegalStateException(msg);
				break;
			default:
				ex = new IllegalArgumentException(msg);
				break;
		}
		throw ex;
	}
}
