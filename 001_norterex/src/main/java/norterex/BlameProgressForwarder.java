/*
 * Receives progress and partial results from one blame run and forwards them to the owning
 * BlameRunner's event bus and model on the UI dispatcher. The active-run count and the progress
 * message live on the owner and are changed under the owner's monitor. A progress event is forced
 * only when that count goes from 0 to 1 or back to 0. Result rows are limited to about one per
 * second unless the structure is finished, and a row whose version no longer matches owner.version
 * is dropped on the UI side.
 */
package norterex;

class BlameProgressForwarder implements ChooserView {

    private long lastRunTime;
    private long lastProgressTime;
    /**
     * Records whether the previous chunk was empty. It starts false, so the very first chunk never
     * counts as a graph change.
     */
    private boolean wasFinished;
    final int generation;
    final BlameRunner owner;

    BlameProgressForwarder(BlameRunner owner, int generation) {
        this.owner = owner;
        this.generation = generation;
    }

    @Override
    public void refresh() {
        synchronized(owner) {
            ++owner.activeCount;
            if (owner.activeCount != 1)
                return;
        }
        notifyProgress(true);
    }

    @Override
    public void showMessage(String message) {
        synchronized(owner) {
            owner.progressMessage = UiStrings.ellipsize(message);
        }
        notifyProgress(false);
    }

    @Override
    public void clear() {
        synchronized(owner) {
            --owner.activeCount;
            Assertions.assertTrue(owner.activeCount >= 0);
            if (owner.activeCount != 0)
                return;
        }
        notifyProgress(true);
        BlameModel.runOrDispatch(() -> owner.eventBus.publish("blame-structure-refined"), owner.uiDispatcher, true);
    }

    @Override
    public void addRow(final BlameBuilder structure, final RefGraph chunk, final int threadId, final int groupIndex, final int version, boolean finished) {
        boolean withGraph;
        synchronized(owner) {
            // Graph-changed fires only when a non-empty chunk follows an empty one: an empty chunk
            // followed by a non-empty one publishes, while two non-empty chunks in a row do not.
            withGraph = !chunk.isEmpty() && wasFinished;
            wasFinished = chunk.isEmpty();
        }
        if (withGraph)
            BlameModel.runOrDispatch(() -> owner.eventBus.publish("blame-graph-changed"), owner.uiDispatcher, true);

        long currentTime = System.currentTimeMillis();
        synchronized(owner) {
            // Example: with lastRunTime 5000 and now 5500, 5000 > 4500 holds, so the row is
            // skipped; at 6001 the check fails and the row passes. A finished structure always
            // passes.
            if (lastRunTime > currentTime - 1000 && !structure.isFinished())
                return;
        }
        Assertions.assertTrue(!Thread.holdsLock(structure));
        final int versionCopy = version;
        final boolean isFinished = finished;
        final long timeCopy = currentTime;
        final int generationCopy = generation;
        BlameModel.runOrDispatch(() -> {
            // owner.version may have moved on since this row was queued; in that case the stale
            // result is logged and not applied.
            if (versionCopy != owner.version) {
                BlameRunner.logger.info("Ignoring obsolete runnable #" + versionCopy + " for " + structure.getRootCommit());
                return;
            }
            CommitKey position = owner.repository.getBlamePosition();
            if (position.getPath() == null) {
                BlameRunner.logger.info("Ignoring obsolete runnable #" + versionCopy + " for " + structure.getRootCommit() + " (no position configured)");
                return;
            }
            AnchoredRef anchored = structure.getRootPosition();
            CheckoutParams ref = anchored.getRef();
            // Keeps the current commit, index and source, but takes the revision from the
            // structure's root position.
            CommitKey newPosition = new CommitKey(position.getCommit(), ref, position.getIndex(), position.getSource());
            owner.structureCache.register(structure, chunk);
            owner.repository.applyBlameData(structure, newPosition, anchored, generationCopy, chunk.getRootRef(), chunk);
            if (isFinished)
                owner.eventBus.publish("blame-structure-refined");
            owner.eventBus.publish("blame-progress-changed");
            synchronized (owner) {
                // Set only once the UI runnable has run, so the one-second window is measured from
                // the last applied row.
                lastRunTime = timeCopy;
            }
        }, owner.uiDispatcher, false);
    }

    private void notifyProgress(boolean force) {
        synchronized(this) {
            long currentTime = System.currentTimeMillis();
            // Example: with the last event at 1000 and now 1200, 1000 > 900 holds, so a non-forced
            // event is skipped.
            if (lastProgressTime > currentTime - 300 && !force)
                return;
            lastProgressTime = currentTime;
        }
        BlameModel.runOrDispatch(() -> owner.eventBus.publish("blame-progress-changed"), owner.uiDispatcher, true);
    }
}
