/*
 * Visiting orders that a TreeWalker.process call can be given.
 */
package norterex;

public enum WalkOrder {
  preOrder,
  preAndPostOrder;
}
