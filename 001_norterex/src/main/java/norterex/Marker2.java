package norterex;

/**
 * A position tracked by its owner LineMarkerTracker.
 */
final class Marker2
{
	protected int offset;
	LineMarkerTracker owner;

	@Override
	public String toString()
	{
		return this.offset + " " + this.owner.bias;
	}
}
