package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * One side of a divergence calculation for a commit pair: the commits reachable from its tip but
 * not from the other tip. Each pair is created together with its counterpart for the other side.
 */
class DivergencePair {
	@NotNull
	final CommitPair commitPair;
	/**
	 * True for the side of commit A, false for the counterpart of commit B.
	 */
	final boolean sideA;
	/**
	 * Position in the calculator's pair list: 2 * pair number for side A, one more for side B.
	 */
	final int index;
	DivergencePair counterpart;

	int refCount;
	boolean released;
	/**
	 * The commits this side reached while the pair was active, that is, those not reachable from
	 * the other tip.
	 */
	int processedCount;

	/**
	 * Creates the pair for side A with its counterpart for side B.
	 */
	@NotNull
	static DivergencePair create(@NotNull CommitPair commitPair, int pairNumber) {
		// Example: pair number 3 gives index 6 for side A and 7 for side B.
		DivergencePair a = new DivergencePair(commitPair, true, 2 * pairNumber);
		DivergencePair b = new DivergencePair(commitPair, false, 2 * pairNumber + 1);
		a.counterpart = b;
		b.counterpart = a;
		// Only side A is returned; side B is reached through counterpart.
		return a;
	}

	private DivergencePair(@NotNull CommitPair commitPair, boolean sideA, int index) {
		this.commitPair = commitPair;
		this.sideA = sideA;
		this.index = index;
	}

	/**
	 * The number of commits only on side A (ahead) or only on side B (behind).
	 */
	public int getCount(boolean ahead) {
		// Example: on side B, getCount(true) reads side A's processedCount, the ahead number.
		DivergencePair side = this.sideA == ahead ? this : this.counterpart;
		return side.processedCount;
	}

	@Override
	public String toString() {
		return (this.sideA ? "A:" : "B:") + this.commitPair;
	}
}
