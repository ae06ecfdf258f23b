/*
 * Gives each Log commit node a lowest-column hint from the Git-Flow categories of its branches. A
 * static block reads the configured category order once, when the class loads, and stores each
 * category's position in that list. getMinColumn then maps each branch row of a node to its
 * category's position and returns the smallest one. getMaxColumn gives no bound, and the
 * constructor hands the other hints to the superclass.
 */
package norterex;

import java.util.HashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Sort branches according to their GitFlow style.
 */
class BranchOrderSorter extends DelegatingConnectorHints<CommitNode> {
	private static final Logger2 LOG = Log.getLogger( "norterex.log.graph.cache" );

	private final GitFlowConfig gitFlow;

	/**
	 * Zero-based positions in the configured list. A category absent from that list gets -1 from
	 * indexOf.
	 */
	private static final int DEVELOP_INDEX;
	private static final int FEATURE_INDEX;
	private static final int RELEASE_INDEX;
	private static final int MASTER_INDEX;
	private static final int HOTFIX_INDEX;
	private static final int SUPPORT_INDEX;

	// Initialize index of various branch styles according to configured priorities
	static {
		final String priorities = new BranchOrderOption().getNonNullValue();
		final List< String > defaultPriorities = StringUtils.split( "develop,feature,release,master,hotfix,support", ", ", false );

		final List< String > configuredPriorities = StringUtils.split( priorities, ", ", false );
		// Comparing as sets ignores order but catches a missing, extra or misspelled category.
		// Duplicates collapse, so a list naming all six with one repeated still passes. A mismatch
		// only logs a warning, and the indices are still taken from the configured list.
		if( !new HashSet< >( configuredPriorities ).equals( new HashSet<>( defaultPriorities ) ) ) {
			LOG.warn( "Invalid custom log priorities '" + priorities + "', because not exactly following set of tokens has been used 'develop,feature,release,master,hotfix,support'" );
		}

		// Example: with "master,develop,feature,release,hotfix,support", MASTER_INDEX is 0 and
		// DEVELOP_INDEX is 1. indexOf keeps the first occurrence of a repeated name.
		DEVELOP_INDEX = configuredPriorities.indexOf( "develop" );
		FEATURE_INDEX = configuredPriorities.indexOf( "feature" );
		RELEASE_INDEX = configuredPriorities.indexOf( "release" );
		MASTER_INDEX = configuredPriorities.indexOf( "master" );
		HOTFIX_INDEX = configuredPriorities.indexOf( "hotfix" );
		SUPPORT_INDEX = configuredPriorities.indexOf( "support" );
	}

	public BranchOrderSorter(
		@NotNull final ConnectorHints otherHints,
		@NotNull final GitFlowConfig gitFlow )
	{
		super( otherHints );
		this.gitFlow = gitFlow;
	}

	/**
	 * Get the sort index for the given commit node, regarding its display graph style.
	 *
	 * @param commitNode the commit node
	 * @return the priority to order by or <code>null</code> if no priority set
	 */
	@Nullable
	@Override
	public Integer getMinColumn( final CommitNode commitNode ) {
		final List< BranchRow > rows = commitNode.getBranchRows();
		// A node without branch rows gets no hint.
		if( rows.isEmpty() ) {
			return null;
		}

		// MAX_VALUE marks "no category seen yet" and is replaced by the first match through
		// Math.min.
		int tightestNeighbor = Integer.MAX_VALUE;
		for( final BranchRow branchRow : rows ) {
			final CommitRef3 ref = branchRow.getRef();
			// Categories are tested in this fixed order and only the first match counts for a row.
			// A ref that both isDevelop and isFeature accept is therefore ranked as develop.
			if( gitFlow.isDevelop( ref, true ) ) {
				tightestNeighbor = Math.min( DEVELOP_INDEX, tightestNeighbor );
			} else if( gitFlow.isFeature( ref ) ) {
				tightestNeighbor = Math.min( FEATURE_INDEX, tightestNeighbor );
			} else if( gitFlow.isRelease( ref ) ) {
				tightestNeighbor = Math.min( RELEASE_INDEX, tightestNeighbor );
			} else if( gitFlow.isMaster( ref, true ) ) {
				tightestNeighbor = Math.min( MASTER_INDEX, tightestNeighbor );
			} else if( gitFlow.isHotfix( ref ) ) {
				tightestNeighbor = Math.min( HOTFIX_INDEX, tightestNeighbor );
			} else if( gitFlow.isSupport( ref ) ) {
				tightestNeighbor = Math.min( SUPPORT_INDEX, tightestNeighbor );
			}
		}
		// Example under the default order: rows on a feature branch (1) and master (3) give 1.
		// Rows matching no category leave the marker in place and give null.
		return tightestNeighbor != Integer.MAX_VALUE ? tightestNeighbor : null;
	}

	/**
	 * No default priority.
	 *
	 * @param commitNode the commit node
	 * @return null
	 */
	@Nullable
	@Override
	public Integer getMaxColumn( final CommitNode commitNode ) {
		return null;
	}
}
