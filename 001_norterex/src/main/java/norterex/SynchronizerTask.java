/*
 * ThrottledJob that copies the root entry's rows into the tree and refreshes that node.
 */
package norterex;

class SynchronizerTask extends ThrottledJob {
	final OperationEntry node;
	final AbstractNodeTree tree;

	SynchronizerTask(OutputSynchronizer owner, int MILL, boolean immediate, DisposalCondition disposalCondition, OperationEntry rootEntry, AbstractNodeTree selectionTree) {
		super(MILL, immediate, disposalCondition);
		node = rootEntry;
		tree = selectionTree;
	}

	@Override
	protected void doRun() {
		// A root entry without a parent is skipped.
		if (node.getParent() == null) {
			return;
		}
		// Holding the entry's monitor keeps out other code locking it during the sync and refresh.
		synchronized (node) {
			OutputSynchronizer.log.debug("Synchronizing.");
			node.syncRows(tree);
			tree.refreshNode(node);
		}
	}
}
