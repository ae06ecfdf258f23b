/*
 * How dominates in RankedRefSet compares orders of entries sharing a root.
 */
package norterex;

public enum RefMode {
  olderEqual,
  younger,
  all
}
