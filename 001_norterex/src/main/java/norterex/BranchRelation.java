package norterex;

/**
 * Where a journal commit stands relative to the current branch and its upstream.
 */
public enum BranchRelation {
	/**
	 * Only on the local branch, not yet on its upstream.
	 */
	AHEAD,
	/**
	 * Only on the upstream, not yet on the local branch.
	 */
	BEHIND,
	/**
	 * A behind commit that only the remote branch holds and that is not kept.
	 */
	INCOMING,
	/**
	 * On both the local branch and its upstream.
	 */
	COMMON,
	/**
	 * Only on the other (ancestor) ref, not on the local branch or its upstream.
	 */
	AUXILIARY
}
