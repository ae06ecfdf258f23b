/*
 * An immutable word with its start offset in the checked text; the end is exclusive, so "cat" at
 * offset 4 spans 4 up to 7.
 */
package norterex;

public final class Misspelling {

	private final String word;

	private final int offset;

	public Misspelling(String word, int offset) {
		this.word = word;
		this.offset = offset;
	}

	@Override
	public String toString() {
		return word + "(" + offset + "," + getEnd() + ")";
	}

	public String getWord() {
		return word;
	}

	public int getOffset() {
		return offset;
	}

	public int getEnd() {
		return offset + word.length();
	}

}
