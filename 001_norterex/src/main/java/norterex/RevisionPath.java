/*
 * Integer paths that grow only through append, which copies into a new array and leaves the source
 * unchanged.
 */
package norterex;

import java.util.Arrays;

/**
 * Sequence of indices, compared element by element
 */
class RevisionPath {
	private final int[] path;

	protected static RevisionPath empty() {
		return new RevisionPath(new int[0]);
	}

	protected static RevisionPath append(RevisionPath revisionPath, int suffix) {
		int[] array = Arrays.copyOf(revisionPath.path, revisionPath.path.length + 1);
		array[array.length - 1] = suffix;
		return new RevisionPath(array);
	}

	/**
	 * The first differing element decides; when one path is a prefix of the other the shorter is
	 * greater, e.g. [2] beats [1,5] and [1] beats [1,0], while equal paths return false.
	 */
	protected static boolean isGreater(RevisionPath revisionPath1, RevisionPath revisionPath2) {
		for (int i = 0; i < Math.min(revisionPath1.path.length, revisionPath2.path.length); ++i) {
			int number1 = revisionPath1.path[i];
			int number2 = revisionPath2.path[i];
			if (number1 > number2) {
				return true;
			}
			if (number1 < number2) {
				return false;
			}
		}
		return revisionPath1.path.length < revisionPath2.path.length;
	}

	private RevisionPath(int[] array) {
		this.path = array;
	}

	@Override
	public String toString() {
		return Arrays.toString(this.path);
	}
}
