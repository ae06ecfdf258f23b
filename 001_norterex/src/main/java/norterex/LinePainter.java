/*
 * Paints one line's text segment at x, y with a GC, and records which segment is the current line.
 */
package norterex;

import org.eclipse.swt.graphics.GC;

public interface LinePainter {
	public abstract void paint(int lineIndex, int x, int y, TextSegment style, GC gc);

	public void setCurrentLine(TextSegment style);
}
