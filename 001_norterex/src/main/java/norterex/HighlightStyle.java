/*
 * Immutable value holding a highlighted offset range, its foreground and background colors, and a
 * bold flag; the constructor stores its arguments without checks.
 */
package norterex;

import org.eclipse.swt.graphics.Color;

public final class HighlightStyle {
	public final int startOffset;
	public final int endOffset;
	public final Color foreground;
	public final Color background;
	public final boolean bold;

	public HighlightStyle(int startOffset, int endOffset, Color foreground, Color background, boolean bold) {
		this.startOffset = startOffset;
		this.endOffset = endOffset;
		this.foreground = foreground;
		this.background = background;
		this.bold = bold;
	}
}
