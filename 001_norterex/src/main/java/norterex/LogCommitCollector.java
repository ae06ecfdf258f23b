package norterex;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Walk callback of {@link LogBuilder#loadLog}: turns each walked commit into one log item linked
 * to the items of its parents, and feeds the commit to both ref visitors.
 */
class LogCommitCollector implements NodeProcessor {
	private final Map visited;
	private final WorkflowPath refIndex;
	private final List models;
	private final TreeVisitor primaryVisitor;
	private final TreeVisitor cacheVisitor;

	LogCommitCollector( Map refMap, Map visited, WorkflowPath refIndex, List models, MultiMap refs, BranchUpstreamMap tracking,
			@Nullable Map treeTrackers, TreeVisitor primaryVisitor, TreeVisitor cacheVisitor ) {
		this.visited = visited;
		this.refIndex = refIndex;
		this.models = models;
		this.primaryVisitor = primaryVisitor;
		this.cacheVisitor = cacheVisitor;
	}

	/**
	 * Items are added to the models in walk order, so the first one is the commit the walk
	 * started from. The whole history is walked.
	 */
	@Override
	public boolean process( @NotNull CommitNode3 node, @NotNull CommitParentProvider view ) throws GitException {
		Sha1Digest digest = node.getId();
		LogCommitNode item = LogBuilder.getOrCreateItem( digest, visited, refIndex );
		item.setTimestamp( node.getCommitTime() );
		view.forEachParent( node, ( parent, index, total ) -> {
			item.addChild( LogBuilder.getOrCreateItem( parent.getId(), visited, refIndex ) );
			return true;
		} );
		models.add( item );

		TreeIterable treeIterable = forEach -> view.forEachParent( node, ( parent, index, total ) -> forEach.consume( parent.getId(), index, total ) );
		primaryVisitor.visitTree( digest, treeIterable );
		cacheVisitor.visitTree( digest, treeIterable );
		return true;
	}
}
