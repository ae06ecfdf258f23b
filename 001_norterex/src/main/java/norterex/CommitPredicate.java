package norterex;

/**
 * Decides whether a {@link BranchRow} matches a commit graph.
 */
public interface CommitPredicate
{
	/**
	 * The left flag selects the side of the comparison and can widen the match.
	 */
	boolean matches(BranchRow branchRow, CommitGraph commitGraph, boolean left);
}
