/*
 * A three-valued side selector for a two-way comparison: left, right, or both.
 */
package norterex;

public enum CompareSide
{
	LEFT,
	RIGHT,
	BOTH
}
