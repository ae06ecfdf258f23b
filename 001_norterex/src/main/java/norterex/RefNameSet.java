/*
 * Holds a set of ref names without copying it; toString delegates to DebugFlags.describe.
 */
package norterex;

import java.util.Set;

public class RefNameSet
{
	final Set names;

	protected RefNameSet(Set names)
	{
		this.names = names;
	}

	@Override
	public String toString()
	{
		return DebugFlags.describe( names );
	}
}
