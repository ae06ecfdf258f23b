/*
 * Holds one stretch of a layout's text with its current offset, the style found at its start, and
 * whether it has already been elided.
 */
package norterex;

import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.graphics.TextStyle;

final class TextRun {

	protected final TextStyle style;
	protected String text;
	protected int offset;
	protected boolean elided;

	protected TextRun(int offset, int end, TextLayout layout) {
		this.offset = offset;
		this.text = layout.getText().substring(offset, end + 1);
		this.style = layout.getStyle(offset);
	}

	@Override
	public String toString() {
		return this.text;
	}

	/**
	 * Inclusive last index; for empty text it is one before offset.
	 */
	protected int getEnd() {
		return this.offset + this.text.length() - 1;
	}

}
