/*
 * The three positions a commit can have relative to its upstream.
 */
package norterex;

public enum SyncState
{
  AHEAD,

  BEHIND,

  NONE
}
