/*
 * Immutable pair of left and right layout cells, with a separate flag for each side telling
 * whether it is locked.
 */
package norterex;

public final class ComparePair
{
	public final LayoutCell left;
	public final LayoutCell right;
	public final boolean leftLocked;
	public final boolean rightLocked;

	public ComparePair(LayoutCell left, LayoutCell right, boolean leftLocked, boolean rightLocked)
	{
		this.left = left;
		this.right = right;
		this.leftLocked = leftLocked;
		this.rightLocked = rightLocked;
	}
}
