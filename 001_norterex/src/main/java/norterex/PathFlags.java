/*
 * Four marks gathered per commit during a walk, printed as a four-character code.
 */
package norterex;

class PathFlags
{
	boolean hasSource;
	boolean hasTarget;
	boolean hasCopy;
	boolean sharesPath;
	
	@Override
	public String toString ()
	{
		return (this.hasSource ? "g" : "-") + (this.hasTarget ? "r" : "-") + (this.hasCopy ? "o" : "-") + (this.sharesPath ? "b" : "-");
	}
}
