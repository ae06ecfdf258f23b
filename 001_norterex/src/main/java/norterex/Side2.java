package norterex;

/**
 * Selects the left side, the right side, or both.
 */
public enum Side2
{
  left, right, both
}
