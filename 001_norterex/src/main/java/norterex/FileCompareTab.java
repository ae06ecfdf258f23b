/*
 * Compare frame for the contents of two files, where at most one side can be edited and saved
 * through an optional FileCompareModel loader. compareSources builds a ComparisonBuilder and
 * decides which side is editable. updateViews fills the panel through updateComparison and points
 * the loader at that side. getCloseState and runWhenReady use the loader's saving and
 * unsaved-change state to hold back reloads and closing. A mixed line-ending warning is shown
 * asynchronously when an editable side has mixed line endings.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Compare frame for the contents of two files.
 */
public final class FileCompareTab extends AbstractCompareTab {

	//
	// data
	//

	/**
	 * The parent for the first comparison, cleared afterwards.
	 */
	private ShellScope pendingParent;

	/**
	 * The <i>true</i> if loading is enabled.
	 */
	private final boolean loaderEnabled;

	/**
	 * Null when loading is disabled. Otherwise it is assigned in createLoaderAction, which the
	 * base class calls from preOpen.
	 */
	private FileCompareModel loader;


	//
	// constructor
	//


	public FileCompareTab(@NotNull FrameManager frameManager, String viewKey,
			CompareSideInput leftSource, CompareSideInput rightSource, ShellScope pendingParent, boolean loaderEnabled,
			@NotNull ComparePreferences options,
			@NotNull WorktreeActions keys, @NotNull ActionShortcutRegistry menuSource, ChangeRegistry settingsStore,
			@NotNull DocumentFactory fileOptions, @NotNull UiState storage, @NotNull TextSearchSupport diffContext) {
		// The base constructor null-checks these arguments as well.
		super(leftSource, rightSource, viewKey, "", fileOptions, options, keys, menuSource, settingsStore, frameManager, storage, diffContext);
		if (frameManager == null) {
			throwNullCheck(0);
		}
		if (options == null) {
			throwNullCheck(1);
		}
		if (keys == null) {
			throwNullCheck(2);
		}
		if (menuSource == null) {
			throwNullCheck(3);
		}
		if (fileOptions == null) {
			throwNullCheck(4);
		}
		if (storage == null) {
			throwNullCheck(5);
		}
		if (diffContext == null) {
			throwNullCheck(6);
		}
		this.pendingParent = pendingParent;
		this.loaderEnabled = loaderEnabled;
		initialize();
	}


	//
	// methods from AbstractCompareTab
	//

	@Override
	protected Action createLoaderAction() {
		loader = loaderEnabled ? new FileCompareModel(this, getShellScope()) : null;
		return loader;
	}

	@Override
	@NotNull
	protected WindowCloseState getCloseState() {
		// No loader, or an unavailable one, allows closing. A running save gives RUNNING_COMMAND.
		// Otherwise the result is UNSAVED_CHANGES or OK, depending on the loader's changes.
		if (loader == null || loader.isUnavailable()) {
			WindowCloseState allow = WindowCloseState.OK;
			if (allow == null) {
				throwNullCheck(7);
			}
			return allow;
		}
		if (loader.isSaving()) {
			WindowCloseState blocked = WindowCloseState.RUNNING_COMMAND;
			if (blocked == null) {
				throwNullCheck(8);
			}
			return blocked;
		}
		WindowCloseState pb = loader.hasChanges() ? WindowCloseState.UNSAVED_CHANGES : WindowCloseState.OK;
		if (pb == null) {
			throwNullCheck(9);
		}
		return pb;
	}

	@Override
	protected void runWhenReady(@NotNull Runnable action) {
		if (action == null) {
			throwNullCheck(10);
		}
		// OK runs the action now, and UNSAVED_CHANGES asks the loader to confirm discarding first.
		// Any other state, such as a running save, skips the action.
		WindowCloseState pb = getCloseState();
		if (pb == WindowCloseState.OK) {
			action.run();
		} else if (pb == WindowCloseState.UNSAVED_CHANGES) {
			loader.confirmDiscard(action);
		}
	}

	@Override
	protected boolean compareSources(@NotNull CompareSideInput left,
			@NotNull CompareSideInput right, @Nullable DocumentFactory fileOptions,
			@NotNull CompareFlags flags) {
		if (left == null) {
			throwNullCheck(11);
		}
		if (right == null) {
			throwNullCheck(12);
		}
		if (flags == null) {
			throwNullCheck(13);
		}
		// The pending parent scope is used only for the first comparison. It is cleared right
		// after, so later comparisons use the frame's own scope.
		ComparisonBuilder comparer = ComparisonBuilder.create(
				left.getOptions(), right.getOptions(),
				ContentStreamSource.toVQOrNull(left.getContent()), ContentStreamSource.toVQOrNull(right.getContent()),
				fileOptions, pendingParent != null ? pendingParent : getShellScope()
		);
		pendingParent = null;
		FileComparisonDetails leftResult = comparer.getLeft();
		FileComparisonDetails rightResult = comparer.getRight();
		// If either side has file info, neither side is editable. Returning true enables the
		// forced-compare option.
		if (leftResult.isFileInfoPresent() || rightResult.isFileInfoPresent()) {
			updateViews(leftResult, left, false, rightResult, right, false, flags);
			return true;
		}

		// A side is editable when it has a comparator, which also serves as its save target. The
		// assertion requires that at most one side qualifies.
		boolean leftLE = left.getComparator() != null;
		boolean rightLE = right.getComparator() != null;
		Assertions.assertTrue(!leftLE || !rightLE);

		updateViews(leftResult, left, leftLE, rightResult, right, rightLE, flags);
		// Only an editable side with MIXED line endings triggers the warning.
		final boolean leftWarn = leftLE && leftResult.getContentStatus() == LineEndingType.MIXED;
		final boolean rightWarn = rightLE && rightResult.getContentStatus() == LineEndingType.MIXED;
		if (leftWarn || rightWarn) {
			DisplayManager.asyncExec(
					() -> MessageDialog2.warn("sgCompareFileInconsistentLineEndings", getDisplayText(),
							"The file contains mixed (inconsistent) line-endings.",
							"If these line-endings are intentionally mixed, be sure to not overwrite them while saving this file.",
							false, getShellScope()).setCallback(OptionHandler.NO_OP), this
			);
		}
		return false;
	}

	private void updateViews(FileComparisonDetails leftResult,
			@NotNull CompareSideInput left, boolean loadLeft,
			FileComparisonDetails rightResult,
			@NotNull CompareSideInput right, boolean loadRight, @NotNull CompareFlags m) {
		if (left == null) {
			throwNullCheck(14);
		}
		if (right == null) {
			throwNullCheck(15);
		}
		if (m == null) {
			throwNullCheck(16);
		}
		CompareModel diffPanel = getDiffPanel();
		// updateComparison runs first, so the sources and lines read below belong to the new
		// contents.
		updateComparison(leftResult, loadLeft, rightResult, loadRight, m);

		SnapshotSource source = null;
		TextLinesSource lines = null;
		SaveTarget saveTarget = null;
		LineSeparatorSupplier writer = null;
		// The left side wins if it is editable. If neither side is, the loader receives all nulls.
		if (loadLeft) {
			source = diffPanel.getLeftSource();
			lines = diffPanel.getLeftLines();
			saveTarget = left.getComparator();
			writer = pickWriter(leftResult.getContentStatus(), left);
		} else if (loadRight) {
			source = diffPanel.getRightSource();
			lines = diffPanel.getRightLines();
			saveTarget = right.getComparator();
			writer = pickWriter(rightResult.getContentStatus(), right);
		}

		if (loader != null) {
			loader.setSource(source, lines, saveTarget, writer);
		}
	}

	private static LineSeparatorSupplier pickWriter(@NotNull LineEndingType possibleType,
			@NotNull CompareSideInput left) {
		if (possibleType == null) {
			throwNullCheck(17);
		}
		if (left == null) {
			throwNullCheck(18);
		}
		// Uses the detected line-ending type when it can supply a separator writer; otherwise it
		// falls back to the side's options.
		if (possibleType.supplyLineSeparatorWriter() != null) {
			return possibleType;
		}
		return left.getOptions();
	}


	//
	// private methods
	//

	private static void throwNullCheck(int argNumber) {
		// Cases 7 to 9 report a null return value with IllegalStateException; the others report
		// null arguments with IllegalArgumentException.
		String template;
		switch (argNumber) {
			case 7:
			case 8:
			case 9:
				template = "@NotNull method must not return null";
				break;
			default:
				template = "Argument %s for @NotNull parameter must not be null";
				break;
		}
		Object[] arguments;
		switch (argNumber) {
			case 7:
			case 8:
			case 9:
				arguments = new Object[]{};
				break;
			default:
				arguments = new Object[1];
				break;
		}
		switch (argNumber) {
			case 1:
			case 16:
				arguments[0] = "6";
				break;
			case 2:
				arguments[0] = "7";
				break;
			case 3:
				arguments[0] = "8";
				break;
			case 4:
				arguments[0] = "10";
				break;
			case 5:
				arguments[0] = "11";
				break;
			case 6:
				arguments[0] = "12";
				break;
			case 7:
			case 8:
			case 9:
				break;
			case 12:
			case 14:
			case 18:
				arguments[0] = "1";
				break;
			case 13:
				arguments[0] = "3";
				break;
			case 15:
				arguments[0] = "4";
				break;
			default:
				arguments[0] = "0";
				break;
		}
		String msg = String.format(template, arguments);
		RuntimeException ex;
		switch (argNumber) {
			case 7:
			case 8:
			case 9:
				ex = new IllegalStateException(msg);
				break;
			default:
				ex = new IllegalArgumentException(msg);
				break;
		}
		throw ex;
	}
}
