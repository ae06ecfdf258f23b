/*
 * Draws a rounded badge around a short text in a single draw call, whose point is the badge's
 * bottom-right corner. measure stores width, height and radius in fields that paint then reads, so
 * paint must run after measure.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

public final class CountBadge {

	private final String text;
	private final boolean alert;
	
	private int width;
	private int height;
	private int radius;

	public CountBadge(String text, boolean alert) {
		this.text = text;
		this.alert = alert;
	}

	public void draw(int x, int y, GC gc) {
		Point size = measure(gc);
		paint(x - size.x, y - size.y, gc);
	}

	private Point measure(GC gc) {
		Point ext = gc.stringExtent(text);
		width = ext.x;
		height = ext.y;
		height = height + 2;
		// Example: a 20x14 text extent gives height 16, radius 5 and width 30; draw at (100, 50)
		// then fills from (70, 34).
		radius = height / 3;
		width = width + 2 * radius;
		return new Point(width, height);
	}

	private void paint(int x, int y, GC gc) {
		int oldAntialias = WidgetUtils.enableAntialias(gc);
		
		Color oldBackground = gc.getBackground();
		Color oldForeground = gc.getForeground();
		try {
			// Fill and text colors depend on WidgetUtils.isDarkerThan(background, foreground); the
			// finally block restores colors and antialiasing even if drawing throws.
			if(WidgetUtils.isDarkerThan(oldBackground, oldForeground)) {
				gc.setBackground(alert ? createAlertColor() : Colors.blendWithFactor(Colors.LIGHT_ORANGE, oldForeground, 0.4));
				gc.setForeground(alert ? Colors.WHITE : oldBackground);
			} else {
				gc.setBackground(alert ? createAlertColor() : Colors.blendWithFactor(Colors.PALE_ORANGE, oldForeground, 0.4));
				gc.setForeground(oldBackground);
			}
			
			gc.fillRoundRectangle(x, y, width, height, radius, radius);
			gc.drawString(text, x + radius, y + 1, true);
		} finally {
			gc.setBackground(oldBackground);
			gc.setForeground(oldForeground);
			WidgetUtils.setAntialiasSafe(gc, oldAntialias);
		}
	}

	private static Color createAlertColor() {
		return new Color(0xFF, 0x32, 0x00);
	}
}
