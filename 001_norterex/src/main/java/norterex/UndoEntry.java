package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Immutable class that holds info about text content of some kind.
 */
public final class UndoEntry {
	public final int offset;
	public final int length;
	public final String text;

	UndoEntry(int offset, int length, @NotNull String text) {
		// Offset and length must not be negative. Whether text matches length is not checked.
		Assertions.assertTrue(offset >= 0);
		Assertions.assertTrue(length >= 0);

		this.offset = offset;
		this.length = length;
		this.text = text;
	}

	@Override
	public String toString() {
		// For example, offset 4, length 2 and text "ab" give "Edit(4, 2, <ab>)".
		return "Edit(" + offset + ", " + length + ", <" + text + ">)";
	}
}
