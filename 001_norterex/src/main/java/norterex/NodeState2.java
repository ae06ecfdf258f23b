package norterex;

/**
 * Every constant needs a branch in RepoStateIcon.iconFor, or that method throws.
 */
public enum NodeState2 {
  none,
  handled,
  expected,
  unexpanded,
  lockable,
  selfLocked,
  othersLocks
}
