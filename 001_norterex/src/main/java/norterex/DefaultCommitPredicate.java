/*
 * Decides whether a branch row's ref is shown for a commit graph, as the shared INSTANCE.
 */
package norterex;

/**
 * Default tester function used for rendering heads on the UI.
 */
public class DefaultCommitPredicate implements CommitPredicate
{
	public static DefaultCommitPredicate INSTANCE = new DefaultCommitPredicate();

	private DefaultCommitPredicate()
	{}

	@Override
	public boolean matches(BranchRow branchRow, CommitGraph commitGraph, boolean left)
	{
		CommitRef3 commitRef = branchRow.getRef();

		boolean result;
		if (commitGraph.containsRef( commitRef ))
			result = true;
		else if (branchRow.isHeadFlag() && commitGraph.containsRef( CommitRef3.HEAD ))
			result = true;
		else if (left)
			result = !commitRef.isOther() || CommitGraphController.showOtherRefs;
		else
			result = false;
		return result;
	}
}
