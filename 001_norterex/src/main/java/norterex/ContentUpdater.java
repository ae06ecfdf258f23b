/*
 * Keeps the BlameModel's origin content in step with its selection. update compares the model's
 * origin position and selected origin with what was last stored. It then clears the origin data,
 * reuses the contents already loaded, or starts a DiffTask through the inherited executor-based
 * update. Results come back through a ContentReadCallback, which writes them into the same model
 * with setOriginData. The control field is shared with that callback, so both stop once the view
 * is disposed.
 */
package norterex;

import java.util.Objects;
import java.util.concurrent.Executor;

/**
 * Manages reading the file content for the selected origin of the {@link BlameModel}.
 */
public class ContentUpdater extends AsyncCompareTaskBase {

    private static final Logger2 log = Log.getLogger( "deepgit.updating" );
    private final ShellScope callbacks;
    private final OriginPolicy settings;
    final DisposalCondition control;
    final BlameModel context;

    /**
     * Construct a {@link ContentUpdater}.
     *
     * @param context Context model to update.
     * @param settings Options for blame.
     * @param executor Associated executor for scheduling task and processing sessions.
     * @param control Tells whether the view is disposed.
     * @param callbacks User interface context.
     */
    public ContentUpdater( BlameModel context, OriginPolicy settings, Executor executor, DisposalCondition control,
        ShellScope callbacks ) {
        super( executor );
        this.context = context;
        this.settings = settings;
        this.control = control;
        this.callbacks = callbacks;
    }

    public void update() {
        if ( !isControlAlive() ) {
            return;
        }
        CommitKey currentKey = this.context.getOriginPosition();
        CommitKey key = this.context.getComparePosition();
        BlameLineOrigin oldOrigin = this.context.getOriginMatch();
        VersionedEntries entries = this.context.getOriginLines();
        BlameLineOrigin origin = entries != null ? entries.getSelection() : null;
        // Nothing to do when the stored origin position equals the compare position and the
        // selected origin is the very same instance (a reference comparison) as the one already
        // matched.
        if ( Objects.equals( currentKey, key ) && origin == oldOrigin ) {
            return;
        }
        FileDiff changeEntry = this.context.getOriginDiffFile();
        CheckoutParams beforePath = this.context.getOriginBeforeRevision();
        CheckoutParams afterPath = this.context.getOriginAfterRevision();
        ChangeHunks oldChange = this.context.getOriginLineMatch();
        // Checks that any stored line match pairs its new file with the before revision and its
        // old file with the after revision.
        Assertions.assertTrue(
            oldChange == null || (Objects.equals( oldChange.getNewFile(), beforePath ) &&
                Objects.equals( oldChange.getOldFile(), afterPath )) );
        BlameBuilder builder = this.context.getBlameData();
        // An incomplete key, no revision on either side, or no blame data clears the origin data,
        // keeping only the key.
        if ( !key.isComplete() || (beforePath == null && afterPath == null) || builder == null ) {
            this.context.setOriginData( key, (Sha1Digest)null, (RevisionDiffResult)null, (FileDiff)null, (BlameLineOrigin)null );
            return;
        }
        FilePath commitKey = Assertions.requireNotNull( key.getCommit() );
        RevisionDiffResult oldContent = this.context.getOriginContents();
        RepositoryRef oldRef = oldContent != null ? oldContent.getBeforeCommit() : null;
        CheckoutParams oldBefore = oldRef != null ? oldRef.getKey() : null;
        RepositoryRef oldRef2 = oldContent != null ? oldContent.getAfterCommit() : null;
        CheckoutParams oldAfter = oldRef2 != null ? oldRef2.getKey() : null;
        // If the loaded contents already cover the same before and after revisions and the key
        // source is unchanged, only the match is refreshed and no content is read again.
        if ( oldContent != null && Objects.equals( oldBefore, beforePath ) &&
            Objects.equals( oldAfter, afterPath ) &&
            Objects.equals( currentKey.getSource(), key.getSource() ) ) {

            this.context.setOriginMatch( key, oldOrigin, oldChange );
            return;
        }
        log.info( "Reading origin content for " + changeEntry + " (beforeCommitPath=" + beforePath +
            ";afterCommitPath=" + afterPath + ")" );
        // The blame data's charset is used both for the reader config and for the DiffTask itself.
        ContentReaderConfig source = new ContentReaderConfig( this.context.getDiffSettings(), builder.getCharset() );
        DiffTask task = new DiffTask( changeEntry, beforePath, afterPath, oldChange, commitKey, builder.getCharset(),
            this.settings, source, new ContentReadCallback( this, key, oldOrigin ), this.callbacks );
        // Passes the task to the inherited update, together with the diff entry, both revisions
        // and the key's source.
        update( changeEntry, beforePath, afterPath, key.getSource(), task );
    }

    final boolean isControlAlive() {
        // Pending UI tasks are flushed before the disposal check; ContentReadCallback also calls
        // this before it touches the model.
        BlameModel.flushUiTasks();
        return !this.control.isDisposed();
    }
}
