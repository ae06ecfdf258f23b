/*
 * Exposes one DocumentView as comparison input. The text is its current lines, and the stamp is
 * its modification time, which CompareBlockBuilder compares before and after a run to detect
 * edits.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class SideView implements ComparisonSideText {
	private final DocumentView lines;

	protected SideView(DocumentView lines) {
		this.lines = lines;
	}

	@Override
	@NotNull
	public TextLines getText() {
		TextLines text = this.lines.getLines();
		if (text == null) {
			throwNull(0);
		}

		return text;
	}

	@Override
	public long getStamp() {
		return this.lines.getModifiedTime();
	}

	private static void throwNull(int index) {
		String message = String.format("@NotNull method must not return null");
		throw new IllegalStateException(message);
	}
}
