/*
 * Callback for BinarySearcher: a negative result means the sought item lies after obj, a positive
 * result before it, and zero a match.
 */
package norterex;

public interface Comparison
{
	public int compare(Object obj);
}
