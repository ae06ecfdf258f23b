/*
 * Repaints the editor on line, row and scroll events, and refreshes the margin only when the row
 * count differs from the last count seen.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class EditorChangeListener implements LinesChangedListener, RowsChangedListener, ScrollListener {
	/**
	 * Starts at 0, so the first change to a non-empty editor refreshes the margin.
	 */
	private int lastLineCount;
	final LineTextEditor model;

	EditorChangeListener(LineTextEditor model) {
		this.model = model;
	}

	@Override
	public void linesChanged(LinesChangedEvent event) {
		int newLineCount = model.getRowCount();
		if (newLineCount != lastLineCount) {
			lastLineCount = newLineCount;
			model.refreshMargin();
		} else {
			model.getTextWidget().redraw();
		}
	}

	@Override
	public void scrolled(@NotNull LineTextEditor editor) {
		model.getTextWidget().redraw();
		// update flushes the pending paint right away, before the visible lines are refreshed.
		model.getTextWidget().update();
		this.model.refreshVisibleLines();
	}

	@Override
	public void onRowsChanged(RowModel rowModel, boolean linesAddedOrRemoved) {
		model.getTextWidget().redraw();
	}
}
