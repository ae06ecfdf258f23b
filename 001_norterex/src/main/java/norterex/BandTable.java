/*
 * Stores scores and direction bytes for a banded dynamic-programming matrix. For each row i it
 * keeps only the 2k+1 columns j with i - j between -k and k.
 */
package norterex;

class BandTable {


	private final int[][] values;
	private final byte[][] directions;
	private final int bandRadius;

	public BandTable(int m, int k) {
		bandRadius = k;

		values = new int[m+1][2*k+1];
		directions = new byte[m+1][2*k+1];
	}

	public int get(int i, int j) {
		int index = index(i, j);
		return values[i][index];
	}

	public void set(int i, int j, int score) {
		int index = index(i, j);
		values[i][index] = score;
	}

	public byte getDirection(int i, int j) {
		return directions[i][index(i, j)];
	}

	public void setDirection(int i, int j, byte direction) {
		directions[i][index(i, j)] = direction;
	}

	public boolean inBand(int i, int j) {
		var index = bandRadius + i - j;
		return 0 <= index && index < 2*bandRadius+1;
	}

	private int index(int i, int j) {
		// The slot is k + i - j. With k = 2, cell (5, 4) maps to slot 3, j = i + k to slot 0 and j
		// = i - k to slot 4. Cells outside the band throw BugException instead of landing in
		// another slot.
		int index = bandRadius + i - j;
		if (!inBand(i, j)) {
			throw new BugException();
		}
		return index;
	}
}
