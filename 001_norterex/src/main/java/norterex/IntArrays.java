/*
 * Tells whether any element of an int array lies within an inclusive range, by sorting the array
 * in place and then binary searching it.
 */
package norterex;

import java.util.Arrays;

public class IntArrays
{
	/** This algorithm will sort the array in-place. */
	public static boolean containsInRange(final int[] elements, final int min, final int max)
	{
		Arrays.sort(elements);

		if (elements.length == 0) return false;

		int lower = 0;
		int upper = elements.length;

		// Example: [9,1,5] with range 4..6 sorts to [1,5,9], and the first pivot, 5, matches.
		do {
			final int pivot = (lower + upper) / 2;
			final int element = elements[pivot];
			if (element < min) {
				lower = pivot + 1;
				if (lower >= upper) return false;
			} else if (element > max) {
				if (upper == pivot) return false;
				upper = pivot;
			} else {
				return true;
			}
		} while (true);
	}
}
