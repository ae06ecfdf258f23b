/*
 * A growable list of primitive ints; add grows the backing array when it is full, and toArray
 * copies out only the used part.
 */
package norterex;

public final class IntList {
	private int[] data;
	private int size;

	public IntList() {
		this(10);
	}

	public IntList(int size) {
		Assertions.assertTrue(size >= 0);
		this.data = new int[size];
	}

	public void add(int value) {
		if (this.size == this.data.length) {
			grow();
		}
		this.data[(this.size++)] = value;
	}

	public int[] toArray() {
		int[] result = new int[this.size];
		System.arraycopy(this.data, 0, result, 0, this.size);
		return result;
	}

	/**
	 * The new length is (length+16)*3/2, so 10 becomes 39 and 0 becomes 24.
	 */
	private void grow() {
		int[] tmp = new int[(this.data.length + 16) * 3 / 2];
		System.arraycopy(this.data, 0, tmp, 0, this.size);
		this.data = tmp;
	}
}
