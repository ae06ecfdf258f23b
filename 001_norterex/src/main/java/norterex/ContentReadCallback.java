/*
 * Callback handed to a DiffTask. Once a FileDiff and its RevisionDiffResult are ready, it stores
 * them, with the captured key and origin, in the owning ContentUpdater's BlameModel, unless the
 * owner's view has been disposed.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Applies file content read by a {@link DiffTask} to the blame model.
 */
class ContentReadCallback implements DiffExecutor {

    final CommitKey key;
    final ContentUpdater owner;
    final BlameLineOrigin origin;

    ContentReadCallback( ContentUpdater owner, CommitKey key, BlameLineOrigin origin ) {
        this.owner = owner;
        this.key = key;
        this.origin = origin;
    }

    @Override
    public void submit( @NotNull FileDiff diff, @NotNull RevisionDiffResult result ) {
        // isControlAlive flushes pending UI tasks before checking for disposal, so a disposed view
        // never gets this update.
        if ( !this.owner.isControlAlive() ) {
            return;
        }
        Sha1Digest id = diff.getLocation();
        this.owner.context.setOriginData( this.key, id, result, diff, this.origin );
    }

    @Override
    public boolean isDisposed() {
        return this.owner.control.isDisposed();
    }
}
