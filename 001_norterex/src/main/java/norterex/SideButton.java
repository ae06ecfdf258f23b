/*
 * Builds a narrow SWT control that draws its label sideways beside a small filled triangle and a
 * one-pixel edge line, and runs an Action on a left click. The constructor sizes the control from
 * the measured label. One listener then handles press, release, paint and resize, with pressPoint
 * carrying the left-button press from MouseDown to MouseUp. The tooltip is refreshed from the
 * action whenever its ToolTip or Keystroke property changes.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.Nullable;

final class SideButton {

	private final Control button;
	private final String label;
	private final Color backgroundColor;

	/**
	 * Where the left button went down; null after a non-left press or after a release that was not
	 * a click.
	 */
	private Point pressPoint;

	public SideButton(String label, boolean lineOnRight, Action action, DiffColorScheme colorScheme, Composite panel) {
		this.label = label;

		button = new Composite(panel, SWT.DOUBLE_BUFFERED);
		ThemeUtils.setSkinClass("changesSideButton", button);

		Sizes.setSize(button, measureLabel());
		Listener listener = event -> {
			switch (event.type) {
				case SWT.MouseDown:
					pressPoint = getPressPoint(event);
					break;
				case SWT.MouseUp:
					if (!isClick(event)) {
						pressPoint = null;
						break;
					}
					action.run();
					break;
				case SWT.Paint:
					paintSideLine(lineOnRight, label, event.gc);
					break;
				case SWT.Resize:
					button.redraw();
					break;
			}
		};
		button.addListener(SWT.MouseDown, listener);
		button.addListener(SWT.MouseUp, listener);
		button.addListener(SWT.Paint, listener);
		button.addListener(SWT.Resize, listener);

		backgroundColor = colorScheme.getControlColor(button);

		action.addPropertyListener(s -> {
			if (s.equals("ToolTip") || s.equals("Keystroke")) button.setToolTipText(action.getToolTipText());
		});
	}

	public Control getControl() {
		return button;
	}

	@Nullable
	private Point getPressPoint(Event event) {
		if (event.button != 1) return null;
		return new Point(event.x, event.y);
	}

	private boolean isClick(Event event) {
		if (pressPoint == null) return false;
		if (event.button != 1) return false;
		// The release must be within Manhattan distance 9 of the press and inside the control: a
		// press at (5,10) and release at (9,14) gives 4+4=8, a click, while a release at (12,14)
		// gives 11, not one.
		if (IntMath.manhattanDistance(pressPoint.x, pressPoint.y, event.x, event.y) > 9) return false;

		Point size = button.getSize();
		return (RangeUtils.isInRange(0, event.x, size.x) && RangeUtils.isInRange(0, event.y, size.y));
	}

	private Point measureLabel() {
		GC gc = new GC(button);
		try {
			gc.setAntialias(SWT.ON);
			gc.setFont(button.getFont());
			Point extent = gc.stringExtent(label);
			// The arrow is as wide as the text is tall, so a 60x16 label gives width 16+1=17 and
			// height 60+4+16+2=82.
			int arrowWidth = extent.y;
			int spaceWidth = 4;
			return new Point(arrowWidth + 1, 0 + extent.x + spaceWidth + arrowWidth + 2);
		} finally {
			gc.dispose();
		}
	}

	private void paintSideLine(boolean lineOnRight, String label, GC gc) {
		if (backgroundColor.isDisposed()) return;

		Point size = button.getSize();
		int descent = gc.getFontMetrics().getDescent();
		Point extent = gc.stringExtent(label);
		int arrowWidth = extent.y;
		int spaceWidth = 4;

		int x = (lineOnRight ? size.x - 1 : 0);
		gc.setBackground(backgroundColor);
		gc.fillRectangle(x, 0, 1, size.y);

		gc.setAntialias(SWT.ON);

		// The run of label, gap and arrow is centered on the height: with height 100, label 60 and
		// arrow 16, the margin is (100-80)/2=10.
		Transform transform = new Transform(gc.getDevice());
		if (lineOnRight) {
			transform.translate(0, (size.y - (0 + extent.x + spaceWidth + arrowWidth)) / 2 + extent.x);
			transform.rotate(-90);
		} else {
			transform.translate(extent.y + 2, (size.y - (0 + extent.x + spaceWidth + arrowWidth)) / 2);
			transform.rotate(90);
		}
		gc.setTransform(transform);

		gc.drawString(label, 0, 0, true);

		gc.setBackground(gc.getForeground());
		x = extent.x + spaceWidth + arrowWidth / 2;
		gc.fillPolygon(new int[] {
			x - arrowWidth / 2,
			extent.y - descent,
			x + arrowWidth / 2,
			extent.y - descent,
			x,
			1
		});

		// Reset the transform before disposing it, so the GC stops rotating later drawing and the
		// native Transform is released.
		gc.setTransform(null);
		transform.dispose();
	}
}
