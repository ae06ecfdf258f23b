/*
 * Names the two kinds of initialization: cloning and initing.
 */
package norterex;

public enum InitKind {
  cloning, initing
}
