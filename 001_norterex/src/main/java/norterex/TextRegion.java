package norterex;

/**
 * A range of a text: its start offset and its length.
 */
public final class TextRegion
{
	private final int start;
	private final int length;

	TextRegion(int start, int length)
	{
		this.start = start;
		this.length = length;
	}

	public int getStart()
	{
		return this.start;
	}

	public int getLength()
	{
		return this.length;
	}

	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof TextRegion other && other.start == this.start && other.length == this.length;
	}

	@Override
	public int hashCode()
	{
		return 31 * this.start + this.length;
	}

	@Override
	public String toString()
	{
		return this.start + "+" + this.length;
	}
}
