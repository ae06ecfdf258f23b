/*
 * Four sync status constants with no fields or behavior.
 */
package norterex;

public enum SyncStatus {
  equal,
  ahead,
  behind,
  diverged
}
