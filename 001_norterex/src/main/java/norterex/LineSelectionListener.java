/*
 * Turns left-button presses and drags in the line number ruler into whole-line text selections. A
 * press records the line at the pointer's y, selects it, focuses the text widget and captures the
 * mouse. Moves while pressed extend the selection from that line, and release ends the capture.
 * Each selection step scrolls the view by one line when the pointer's line is near the top or
 * bottom edge.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class LineSelectionListener implements Listener {
	final LineNumberRuler ruler;
	final SpacedStyledText textWidget;
	final LineTextEditor model;

	/**
	 * -1 while no drag is in progress, which makes moves and selectLines no-ops.
	 */
	private int pressedLine;

	LineSelectionListener(LineNumberRuler ruler, SpacedStyledText textWidget, LineTextEditor model) {
		this.ruler = ruler;
		this.textWidget = textWidget;
		this.model = model;
		pressedLine = -1;
	}

	@Override
	public void handleEvent(Event event) {
		if (event.type == SWT.MouseMove) {
			if (pressedLine < 0) {
				return;
			}
			// Looks up the offset at x 0 for the pointer's height; a negative result, where no
			// text lies, is ignored.
			int offset = textWidget.getOffsetAtPoint(new Point(0, event.y));
			if (offset >= 0) {
				int lineIndex = textWidget.getLineAtOffset(offset);
				selectLines(lineIndex);
			}
		} else if (event.type == SWT.MouseDown) {
			if (event.button == 1) {
				int offset = textWidget.getOffsetAtPoint(new Point(0, event.y));
				if (offset >= 0) {
					pressedLine = textWidget.getLineAtOffset(offset);
					selectLines(pressedLine);
					textWidget.setFocus();
					ruler.setCapture(true);
				}
			}
		} else if (event.type == SWT.MouseUp) {
			if (event.button == 1 && pressedLine >= 0) {
				// Release the mouse capture and end dragging
				ruler.setCapture(false);
				pressedLine = -1;
			}
		}
	}

	private void selectLines(int lineIndex) {
		if (pressedLine < 0 || lineIndex < 0) {
			return;
		}
		int startLine = Math.min(pressedLine, lineIndex);
		int endLine = Math.max(pressedLine, lineIndex);
		int startOffset = model.getLineStartOffset(startLine);
		// Ends at the start of the line after endLine, so the whole last line is covered.
		int endOffset = model.getLineStartOffset(endLine + 1);
		boolean reverse = lineIndex < pressedLine;
		int selFrom = reverse ? endOffset : startOffset;
		int selTo = reverse ? startOffset : endOffset;
		textWidget.setSelectionRange(selFrom, selTo - selFrom);
		scrollTowards(lineIndex, 2);
	}

	private void scrollTowards(int lineIndex, int border) {
		int first = model.getFirstVisibleLine();
		int last = model.getLastVisibleLine();
		int target = first;
		if (lineIndex <= first + border - 1) {
			target--;
		} else if (lineIndex >= last - (border - 1)) {
			target++;
		}
		if (target != first && target >= 0) {
			textWidget.setTopIndex(target);
		}
	}
}
