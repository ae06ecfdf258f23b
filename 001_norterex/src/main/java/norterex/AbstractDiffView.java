package norterex;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Rectangle;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A diff panel that shows the comparison of one selected entry, its key, at a time. Selecting an
 * entry loads its comparison in the background through {@link #applyKey}; a change of the
 * settings marks the shown content as outdated and lets the subclass select it again.
 */
public abstract class AbstractDiffView extends DiffPanel {

	@NotNull
	private final CompareExecutorContext compareContext;

	/**
	 * The key of the shown entry, or null when nothing is selected.
	 */
	@Nullable
	private Object currentNode;
	private boolean readOnly;
	/**
	 * Set when the shown content is outdated; cleared when the entry is loaded again.
	 */
	private boolean contentChanged;
	/**
	 * Set when the next load starts at the entry's default selection instead of keeping the
	 * current one.
	 */
	private boolean selectionReset = true;
	/**
	 * Set by {@link #forceCompare()} for the next load.
	 */
	private boolean forced;

	protected AbstractDiffView(@NotNull CompareExecutorContext compareContext, FontProvider fontProvider,
			@NotNull ComparePreferences options, Preferences preferences) {
		super(compareContext, fontProvider, options, preferences);
		this.compareContext = compareContext;
	}

	/**
	 * Loads the comparison of the selected key in the background.
	 *
	 * @param changed whether the content of an already shown entry has changed
	 */
	protected abstract void applyKey(@NotNull Object selected, @NotNull ScrollTarget target, @NotNull Language language, boolean changed);

	/**
	 * Computes the shown comparison again with the given syntax and the current settings.
	 */
	protected abstract void applySyntax(@NotNull Language language);

	/**
	 * Drops the shown comparison.
	 */
	protected abstract void clearComparison();

	/**
	 * Saves the edited side of the shown comparison.
	 */
	protected abstract void triggerSave(@NotNull DiffView view, @NotNull ComparisonSide side);

	@NotNull
	protected abstract FsPath getPathFor(@NotNull Object key);

	/**
	 * Selects the entry lookDirection steps away from the shown one, for navigation past the first
	 * or last change.
	 *
	 * @return the selected entry, or null if there is none
	 */
	@Nullable
	protected abstract Object findNextEntry(int lookDirection);

	/**
	 * Selects the shown entry again, as the subclass's list of entries dictates.
	 */
	protected abstract void rebuild();

	/**
	 * Lets a subclass add its panels, such as banners, above the diff.
	 */
	protected void attachListeners(@NotNull PanelSwitcher panels) {
	}

	/**
	 * Whether the shown sides may be edited; set once by the subclass.
	 */
	protected final void configure(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public final boolean isReadOnly() {
		return readOnly;
	}

	@Nullable
	public final Object getCurrentNode() {
		return currentNode;
	}

	public final boolean hasContent() {
		return getDiff() != null;
	}

	/**
	 * Shows the entry: its comparison is loaded and then scrolled as the target says.
	 */
	protected final void scrollTo(@NotNull Object key, @NotNull ScrollTarget target) {
		final boolean changed = contentChanged && key.equals(currentNode);
		// The shown comparison's syntax stays for its entry; another entry takes its file name's.
		final boolean sameEntry = key.equals(currentNode);
		contentChanged = false;
		currentNode = key;
		applyKey(key, target, sameEntry ? getLanguage() : compareContext.getFilePatterns().findLanguage(getPathFor(key).getName()), changed);
	}

	/**
	 * Rebuilds the shown diff and scrolls it as the target says.
	 */
	protected void scrollTo(@NotNull ScrollTarget target, boolean forceCompareLink) {
		applyPreserveMode(target, forceCompareLink);
	}

	/**
	 * The syntax of the shown comparison; for a new entry, the syntax its file name suggests.
	 */
	@NotNull
	protected final Language getLanguage() {
		if (hasContent()) {
			return model.getLanguage();
		}
		final Object key = currentNode;
		return key != null ? compareContext.getFilePatterns().findLanguage(getPathFor(key).getName()) : Language.None;
	}

	protected final boolean isCurrentContentChanged() {
		return contentChanged;
	}

	/**
	 * Marks the shown content as outdated after a change of the settings and lets the subclass
	 * select its entry again.
	 */
	protected final void scheduleRefresh() {
		contentChanged = true;
		rebuild();
	}

	/**
	 * Brings the shown entry up to date with the subclass's list of entries at once, before an
	 * option of the view changes.
	 */
	public final void flushPending() {
		rebuild();
	}

	/**
	 * The next load starts at the entry's default selection.
	 */
	protected final void resetSelection() {
		selectionReset = true;
	}

	/**
	 * Whether a load should start at the entry's default selection; the request is taken, so the
	 * next call returns false until {@link #resetSelection()} is called again.
	 */
	final boolean takeSelectionReset() {
		final boolean reset = selectionReset;
		selectionReset = false;
		return reset;
	}

	/**
	 * Forgets what was shown for the previous entry: its comparison is dropped, the selection is
	 * reset and the diff, not the submodule comparison, is shown.
	 */
	public void resetView() {
		clearDiff();
		resetSelection();
		switchView(null);
	}

	/**
	 * Drops the entry and its comparison.
	 */
	@Override
	protected void clearDiff() {
		currentNode = null;
		clearComparison();
		super.clearDiff();
	}

	/**
	 * Releases what the view holds before it is disposed.
	 */
	protected void release() {
		currentNode = null;
	}

	/**
	 * The screen cell of the side's text at the caret: caret line and column, top pixel and the
	 * absolute bounds of the text.
	 */
	@NotNull
	protected final LayoutCell getSideState(@NotNull ComparisonSide side) {
		final StyledText text = (side.isLeft() ? leftView : rightView).getStyledText();
		final int caret = text.getCaretOffset();
		final int line = text.getLineAtOffset(caret);
		final Rectangle bounds = WidgetUtils.getAbsoluteBounds(text);
		return new LayoutCell(line, caret - text.getOffsetAtLine(line), text.getTopPixel(), bounds);
	}

	/**
	 * Past the first or last change, navigation continues with the previous or next entry.
	 */
	@Override
	public boolean navigate(final boolean b) {
		if (super.navigate(b)) {
			return true;
		}
		return findNextEntry(b ? 1 : -1) != null;
	}

	@Override
	protected void applyResult(@NotNull DiffResult result) {
		refresh();
	}

	/**
	 * Loads the shown entry again, this time without the size limit.
	 */
	@Override
	protected void forceCompare() {
		final Object key = currentNode;
		if (key != null) {
			forced = true;
			contentChanged = true;
			scrollTo(key, ScrollTarget.PRESERVE);
		}
	}

	/**
	 * Whether the next load was forced; the request is taken.
	 */
	final boolean takeForced() {
		final boolean result = forced;
		forced = false;
		return result;
	}
}
