/*
 * Kinds of state that select an icon row in RepoStateIcon.
 */
package norterex;

public enum RepoStateIconKind {
  none,
  handled,
  expected,
  unexpanded,
  lockable,
  selfLocked,
  othersLocks
}
