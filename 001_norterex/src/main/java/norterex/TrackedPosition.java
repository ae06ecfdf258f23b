/*
 * Mutable offset in text, printed together with its owning tracker's bias.
 */
package norterex;

final class TrackedPosition
{
	protected int offset;
	LineMarkerTracker owner;

	@Override
	public String toString()
	{
		return this.offset + " " + this.owner.bias;
	}
}
