/*
 * Hands output-tree refresh requests to a SynchronizerTask, a ThrottledJob over the root entry and
 * selection tree; synchronize logs and requests a run.
 */
package norterex;

final class OutputSynchronizer {
	public OutputSynchronizer(OperationEntry rootEntry,
							  AbstractNodeTree selectionTree) {
		synchronizer = new SynchronizerTask(this, 20, false, selectionTree, rootEntry, selectionTree);
	}
	
	public void synchronize() {
		log.debug("Synchronize requested.");
		synchronizer.requestRun();
	}
	
	private final ThrottledJob synchronizer;
	
	static final Logger2 log = Log.getLogger("norterex.output.synchronizer");
}
