/*
 * Draws labels for the editor's visible lines, right-aligned in a margin whose width updateLayout
 * measures from the provider's width sample. While the text widget has focus, it fills the caret
 * line's band with the color returned by the styler's resetCache. It also draws half-transparent
 * one-pixel marks on lines the RowStyler colors. Moving the caret to another line and focus
 * changes trigger repaints. Mouse presses, moves and releases go to a LineSelectionListener that
 * selects whole lines. Labels come from a replaceable LineLabelProvider that falls back to
 * DefaultLineLabels.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A vertical ruler for line numbers in a text editor.
 * Draws line numbers into the left margin of a text widget.
 */
public final class LineNumberRuler extends ListCanvas {
	private final LineTextEditor model;
	private boolean hovered;
	/**
	 * Caret line at the last paint, -1 before the first; caret moves within that line cause no
	 * repaint.
	 */
	private int currentLine = -1;
	/**
	 * Margin width in pixels, set by updateLayout and reported by getRowHeight.
	 */
	private int width;
	private LineLabelProvider labels;

	public static final LineLabelProvider defaultLabels = new DefaultLineLabels();

	public LineNumberRuler(@NotNull Composite parent, @NotNull LineTextEditor model) {
		super(parent);
		this.labels = defaultLabels;

		this.model = model;
		model.addDecorator(new CaretListener() {
			@Override
			public void caretMoved(int line, int column, int offset) {
				if (currentLine != line) {
					redraw();
				}
			}
        });

		Listener eventHandler = event -> {
			hovered = event.type == SWT.FocusIn;
			redraw();
		};
		SpacedStyledText textWidget = model.getTextWidget();
		textWidget.addListener(SWT.FocusIn, eventHandler);
		textWidget.addListener(SWT.FocusOut, eventHandler);
		LineSelectionListener selectionListener = new LineSelectionListener(this, textWidget, model);
		addListener(SWT.MouseDown, selectionListener);
		addListener(SWT.MouseUp, selectionListener);
		addListener(SWT.MouseMove, selectionListener);
	}

	@Override
	public void updateLayout() {
		GC gc = new GC(model.getTextWidget());
		try {
			gc.setFont(model.getFont());
			// Adds 5 pixels of padding on each side of the sample's extent; e.g. 120 rows with
			// default labels measure "120", so the width is that extent plus 10.
			width = 5 + gc.stringExtent(labels.getWidthSample(model.getRowCount())).x + 5;
		} finally {
			gc.dispose();
		}
	}

	@Override
	public int getRowHeight() {
		// Reports the measured margin width, which is only valid after updateLayout has run.
		return width;
	}

    @Override
	protected void onPaint(@NotNull Event event) {
		if (!model.isViewEnabled()) {
			return;
		}

		int startLine = model.getFirstVisibleLine();
		int endLine = model.getLastVisibleLine();

		RowStyler rowStyler = model.getTheme();
		int caretLine = model.getCaretLine();
		// Remembered so caretMoved can skip repaints while the caret stays on this line.
		currentLine = caretLine;

		GC gc = event.gc;
		// The caret band is filled only when the caret line is visible and the text widget has
		// focus.
		if (caretLine >= startLine && caretLine <= endLine && hovered) {
			Color oldBg = gc.getBackground();
			try {
				gc.setBackground(rowStyler.resetCache());
				gc.fillRectangle(0, model.getLinePixel(caretLine), width, model.measureLine(caretLine, true));
			} finally {
				gc.setBackground(oldBg);
			}
		}

		Font font = model.getFont();
		// If the font has been disposed, painting stops before any labels are drawn.
		if (font.isDisposed()) {
			return;
		}
		gc.setFont(font);
		int numberHeight = gc.stringExtent("1").y;
		// Centers the digits vertically, rounding up; e.g. line height 20 and digit height 15 give
		// (20 - 15 + 1) / 2 = 3 pixels.
		int yInset = (model.getTextWidget().getLineHeight() - numberHeight + 1) / 2;

		for (int i = startLine; i <= endLine; i++) {
			String number = labels.getLabel(i);
			int numberWidth = gc.stringExtent(number).x;
			int numberY = model.getLinePixel(i) + yInset;
			// Right-aligns each label 5 pixels from the margin's edge, drawn with a transparent
			// background.
			gc.drawString(number, width - 5 - numberWidth, numberY, true);
		}

		boolean advanced = gc.getAdvanced();
		int oldAlpha = gc.getAlpha();
		// Alpha 128 makes the marks below half transparent.
		gc.setAlpha(128);
		for (int i = startLine; i <= endLine; i++) {
			int lineY = model.getLinePixel(i) - 1;

			Color selColor = rowStyler.getSelectionColor(i, model, false);
			if (selColor != null) {
				gc.setBackground(selColor);
				// The selection-color mark covers the first pixel row of the line.
				gc.fillRectangle(0, lineY + 1, width, 1);
			}

			Color textColor = rowStyler.getTextColor(i, model, false);
			if (textColor != null) {
				gc.setBackground(textColor);
				// The text-color mark covers the last pixel row of the line's measured height.
				gc.fillRectangle(0, lineY + model.measureLine(i, false), width, 1);
			}
		}
		gc.setAlpha(oldAlpha);
		// setAlpha can switch the GC into advanced mode, so the earlier mode is restored along
		// with the alpha.
		gc.setAdvanced(advanced);
	}

	public LineLabelProvider getLabels() {
		return labels;
	}

	public void setLabels(@Nullable LineLabelProvider labels) {
		// Null falls back to defaultLabels, so labels is never null; the margin width is not
		// remeasured until updateLayout runs.
		this.labels = labels != null ? labels : defaultLabels;
	}
}
