package norterex;

public class BinarySearcher
{
	/**
	 * Returns the index of a match, or -(insertion point + 1) when absent. compare returns
	 * negative when the needle sorts after the element.
	 */
	public static int binarySearch(Object[] units_, Comparison compFun_)
	{
		return binarySearch(units_, 0, units_.length, compFun_);
	}
	
	public static int binarySearch(Object[] units_, int fromIndex_, int toIndex_, Comparison compFun_)
	{
		int low = fromIndex_;
		int high = toIndex_ - 1;

		while (low <= high) {
			// The unsigned shift avoids overflow when low + high exceeds Integer.MAX_VALUE.
			int mid = (low + high) >>> 1;
			Object midObj = units_[mid];
			int result = compFun_.compare(midObj);
			if (result < 0) {
				// needle sorts after pivot -> needle is to the right
				low = mid + 1;
			} else if (result > 0) {
				// needle sorts before pivot -> needle is to the left
				high = mid - 1;
			} else {
				return mid;
			}
		}
		return -(low + 1);
	}
}
