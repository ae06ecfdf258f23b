/*
 * Outcomes that TreeWalker.process returns to steer the walk.
 */
package norterex;

public enum WalkResult {
  continu,
  skipChildren,
  terminate;
}
