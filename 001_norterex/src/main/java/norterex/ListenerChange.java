/*
 * Tells whether a listener is being added or removed.
 */
package norterex;

public enum ListenerChange {
  add, remove
}
