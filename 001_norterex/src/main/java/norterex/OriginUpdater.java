/*
 * Recomputes origin candidates for the selected blame line. update compares the model's line
 * selection with its stored match position and with lastKey. It clears the match when data is
 * missing; otherwise it picks a ChangeCalculator and queues a ModificationsPopulator on a
 * SerialTaskQueue. Results reach the model through OriginUpdateCallback. lastKey is read and
 * written under the instance lock, because OriginUpdateTask clears it after each run.
 */
package norterex;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.Nullable;

/**
 * Manages detection of origins for the current line of the {@link BlameModel}.
 */
public class OriginUpdater {

    private static final Logger2 log = Log.getLogger( "deepgit.updating" );
    final BlameModel context;
    private final TaskScheduler serialExecutor;
    private final DisposalCondition control;
    private final ShellScope callbacks;
    private final OriginPolicy settings;
    /**
     * Guarded by this object's lock; OriginUpdateTask resets it to null when a run ends.
     */
    CommitKey lastKey; // The key for which updating origins is in progress.

    /**
     * Construct an {@link OriginUpdater}.
     *
     * @param context Context model to update.
     * @param settings Options for blame.
     * @param executor Associated executor for scheduling task and processing sessions.
     * @param control Tells whether the view is disposed.
     * @param callbacks User interface context.
     */
    public OriginUpdater( BlameModel context, OriginPolicy settings, Executor executor, DisposalCondition control,
        ShellScope callbacks ) {
        this.context = context;
        this.settings = settings;
        this.control = control;
        // All runs are submitted through this one TaskScheduler, which cancel also targets.
        this.serialExecutor = new SerialTaskQueue( executor );
        this.callbacks = callbacks;
    }

    public void update() {
        if ( !isControlAlive() ) {
            return;
        }
        CommitKey currentKey = context.getLineSelection();
        CommitKey key = context.getMatchPosition();
        CommitKey currentlyUpdatingKey;
        synchronized ( this ) {
            currentlyUpdatingKey = lastKey;
        }
        // Skip when the selection already matches the stored match and either nothing is running
        // or the running job is for this same selection.
        if ( Objects.equals( currentKey, key ) && (currentlyUpdatingKey == null || Objects.equals( currentKey,
            currentlyUpdatingKey )) ) {
            return;
        }
        BlameNode tree = context.getBlameFile();
        List items = context.getBlameLines();
        BlameData data = context.getBlameStats();
        RepositoryRef lineRepository = data != null ? data.getSource() : null;
        BlameBuilder builder = context.getBlameData();
        // Without a stats source, blame data or a complete selection, the match is reset to an
        // all-null key with empty lists.
        if ( lineRepository == null || builder == null || !currentKey.isComplete() ) {
            context.setLinesMatch( new CommitKey( null, null, null, null ), null, new ArrayList(), new ArrayList(), null );
            return;
        }
        Charset charset = builder.getCharset();
        boolean followRenames = context.isExtendLineToBlock();
        boolean detectMoves = context.isOptimizeCreationOrigins();
        // The selected row's entry supplies the commit path whose changes are searched.
        TreeItemState item = items != null
            ? (TreeItemState)items.get( Assertions.requireNotNull( currentKey.getIndex() ) )
            : null;
        BlameEntry entry = item != null ? item.getRepository() : null;
        RepositoryRef ref = entry != null ? entry.getCommit() : null;
        CheckoutParams path = ref != null ? ref.getKey() : null;
        // The first element is taken as the previous match; a false second element clears the
        // match below, just as missing data does.
        Pair2 currentMatch = entry != null
            ? LinesMatchCreator.createLinesMatch( entry, lineRepository, builder, followRenames, detectMoves )
            : null;
        if ( items == null || tree == null || path == null || currentMatch == null ||
            !((Boolean)currentMatch.second).booleanValue() ) {
            context.setLinesMatch( new CommitKey( null, null, null, null ), null, new ArrayList(), new ArrayList(), null );
            return;
        }
        log.info( "Updating origin candidates for " + currentKey );

        // A job for this exact key is already queued or running, so no second one is started.
        if ( Objects.equals( currentlyUpdatingKey, currentKey ) ) {
            return;
        }
        int index = Assertions.requireNotNull( currentKey.getIndex() ).intValue();
        BlameLineOrigin previousMatch = (BlameLineOrigin)currentMatch.first;
        ChangeCalculator calculator;
        // A creation origin needs no search: the calculator just returns the previous match for
        // each diff from the same repository as its before range.
        if ( previousMatch != null && previousMatch.getType() == CopyDetection.CREATION ) {
            calculator = ( diffs, session, cache, progress, flag ) -> {
                List<CommitItem> result = new ArrayList<>();
                for ( FileDiff diff : (List<FileDiff>)diffs ) {
                    if ( !diff.getRepository().equals( previousMatch.getBefore().getSource() ) ) {
                        continue;
                    }
                    result.add( new CommitItem( diff, previousMatch, null ) );
                }
                return result;
            };
        } else {
            // Widens the range up and down over neighbouring rows that point at the same commit
            // path; if rows 7 to 12 share the path of selected row 9, start is 7 and last is 12.
            int start = index;
            while ( start > 0 && Objects.equals( pathOf( (TreeItemState)items.get( start - 1 ) ),
                pathOf( item ) ) ) {
                start--;
            }
            int last = index;
            while ( last < items.size() - 1 &&
                Objects.equals( pathOf( (TreeItemState)items.get( last + 1 ) ), pathOf( item ) ) ) {
                last++;
            }
            List<String> lines = new ArrayList<>();
            // The text comes from the BlameNode entries of the same row range, decoded with the
            // blame charset.
            for ( int i = start; i <= last; i++ ) {
                BlameEntry entry1 = tree.getEntry( i );
                lines.add( entry1.getText( charset ) );
            }
            // Following renames selects compactRegions scoring; otherwise compactLines is used.
            ScoringMode scoring = followRenames ? ScoringMode.compactRegions : ScoringMode.compactLines;
            // start becomes the line offset and index - start the selected line within the block;
            // in the example above these are 7 and 2.
            calculator = new OriginDetector( path.getPath(),
                path.getCommitId(), lines, start, index - start, charset, scoring.getScoring(),
                previousMatch );
        }

        log.info( "Populating changes for " + currentKey + " " + path + " (previousLinesMatch=" + previousMatch +
            ")" );
        synchronized ( this ) {
            // Set before submitting, so a repeated update for the same key returns early while
            // this run is pending.
            lastKey = currentKey;
        }
        ContentReaderConfig source = new ContentReaderConfig( this.context.getDiffSettings(), builder.getCharset() );
        ModificationsPopulator populateTask = new ModificationsPopulator(
            Assertions.requireNotNull( currentKey.getCommit() ), path.getCommitId(), calculator, source,
            this.settings, new OriginUpdateCallback( this, calculator, currentKey, path ), control, callbacks );
        this.serialExecutor.submit( new OriginUpdateTask( this, populateTask ) );
    }

    /** See {@link TaskScheduler#cancel()}. */
    public void cancel() {
        this.serialExecutor.cancel();
    }

    private boolean isControlAlive() {
        BlameModel.flushUiTasks();
        return !control.isDisposed();
    }

    @Nullable
    private static CheckoutParams pathOf( TreeItemState item ) {
        BlameEntry entry = item.getRepository();
        if ( entry == null ) {
            return null;
        }
        RepositoryRef ref = entry.getCommit();
        return ref != null ? ref.getKey() : null;
    }
}
