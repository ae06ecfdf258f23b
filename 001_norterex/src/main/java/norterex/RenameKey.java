/*
 * Hash key pairing a file name with a timestamp, used to group untracked entries so missing ones
 * can find same-named candidates.
 */
package norterex;

/**
 * A key made of a file name and a non-negative number.
 */
class RenameKey
{
	private final String path;
	private final long size;

	protected RenameKey( String path, long size)
	{
		Assertions.assertTrue( size >= 0 );

		this.path = path;
		this.size = size;
	}

	@Override
	public int hashCode()
	{
		// The cast keeps only the low 32 bits of the number; equal keys still hash equal.
		return path.hashCode() ^ ( int ) this.size;
	}

	@Override
	public boolean equals( Object o )
	{
		if ( o == null || o.getClass() != getClass() )
			return false;

		RenameKey other = ( RenameKey ) o;
		return this.path.equals( other.path ) && this.size == other.size;
	}

	@Override
	public String toString()
	{
		return this.path + " " + this.size;
	}
}
