/*
 * Builds the branch rows for a commit node. It asks the controller to collect the rows that pass
 * the predicate within the selected graph, then applies the list filter to the result.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Filters the list of branch rows pointing at the same commit.
 */
public class RefPairFilter implements RefPairProvider
{
	private final CommitGraphController context;

	private final CommitPredicate matcher;

	private final ListFilter filter;

	protected RefPairFilter(
		CommitGraphController context,
		CommitPredicate matcher,
		ListFilter filter)
	{
		super();

		this.context = context;
		this.matcher = matcher;
		this.filter = filter;
	}

	@NotNull
	public List filterRows(@NotNull CommitNode node)
	{
		// A selected graph is required, and requireNotNull fails when there is none.
		CommitGraph graph = Assertions.requireNotNull( this.context.selection );

		// Ensure that commit is part of graph
		if (DebugFlags.updateCheckEnabled)
			Assertions.assertTrue( graph.findNode( node.getCommitId() ) == node );

		List rows = this.context.collectBranchRows( node, matcher, graph, this.context.displayOptions );
		rows = filter.filter( rows );

		return rows;
	}

	@Override
	@NotNull
	public List createRefPairs(@NotNull AbstractCommitNode node)
	{
		// The node must be a CommitNode, or the cast fails.
		return filterRows( (CommitNode)node );
	}
}
