/*
 * Three-valued side choice: left, right or both.
 */
package norterex;

public enum SplitSide
{
  left, right, both
}
