/*
 * Starts blame computations for the model's current position and owns the state shared with their
 * progress callbacks. startBlame either applies a finished structure from the session cache or
 * submits a BlameTask to a serial queue backed by the executor. Each BlameTask gets a
 * BlameProgressForwarder that carries the model's change count as its generation. activeCount,
 * progressMessage, currentPath and currentRevision are guarded by this object's monitor, and stop
 * cancels the queue.
 */
package norterex;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BlameRunner {
    static final Logger2 logger = Log.getLogger("deepgit.updating");

    private final SerialTaskQueue taskQueue;
    @NotNull
    private final NotificationHandler gitContext;
    @Nullable
    private final Dispatcher repoRef;
    final ShellScope context;
    final OriginPolicy sessionFactory;
    final EventRouter eventBus;
    final SessionRegistry structureCache;
    final BlameModel repository;
    private final Executor executor;
    final DisposalCondition uiDispatcher;
    /**
     * Holds the repository root paths already passed to blameFile; entries are only ever added.
     */
    private final Set running;
    /**
     * Compared on the UI side with the version of each forwarder row; rows carrying another value
     * are dropped.
     */
    int version;
    @Nullable
    FilePath currentPath;
    @Nullable
    CheckoutParams currentRevision;
    int activeCount;
    String progressMessage;

    public BlameRunner(BlameModel repository, OriginPolicy sessionFactory, Executor executor, DisposalCondition uiDispatcher, EventRouter eventBus, SessionRegistry structureCache, @NotNull NotificationHandler gitContext, @Nullable Dispatcher repoRef, ShellScope context) {
        running = new HashSet();
        this.executor = executor;
        this.uiDispatcher = uiDispatcher;
        this.eventBus = eventBus;
        this.sessionFactory = sessionFactory;
        taskQueue = new SerialTaskQueue(executor);
        this.repository = repository;
        this.gitContext = gitContext;
        this.repoRef = repoRef;
        this.context = context;
        this.structureCache = structureCache;
    }

    @Nullable
    public synchronized String getProgressMessage() {
        // Returns null whenever no run is active, even if a message is left over from an earlier
        // run.
        return activeCount > 0 ? progressMessage : null;
    }

    public void startBlame() {
        AnchoredRef anchored = repository.getBlameTarget();
        CommitKey position = repository.getBlamePosition();
        Sha1Digest commit = repository.getFileContents();
        // Nothing is done without a target, a path at the position, or file contents.
        if (anchored == null || position.getPath() == null || commit == null)
            return;
        Assertions.assertTrue(Objects.equals(anchored.getAnchor().getTask(), position.getCommit()));
        Assertions.assertTrue(Objects.equals(anchored.getRef(), position.getPath()));
        int index = repository.getChangeCount();
        // Stops when the model's revision index already equals its change count, leaving both the
        // cache and the queue untouched.
        if (index == repository.getRevisionIndex())
            return;
        BlameOptions options = repository.buildBlameConfig();
        final Pair found = structureCache.findSessionEntry(anchored.getAnchor(), options, repository.getBlameAlgorithm());
        if (found != null) {
            // An unfinished cached structure is not applied here; the position change is only
            // logged.
            if (!((BlameBuilder) found.first).isFinished()) {
                logger.info("Ignoring changed blame position " + position + " as existing structure is not finished yet");
            } else {
                logger.info("Setting existing blame structure " + position);
                RefGraph chunk = (RefGraph) found.second;
                // The opened revision (e.g. HEAD, where the file did not change) is no position of
                // the structure; as BlameProgressForwarder does, it is shown as the structure's root.
                if (((BlameBuilder) found.first).getPosition(position.getPath()) == null) {
                    anchored = ((BlameBuilder) found.first).getRootPosition();
                    position = new CommitKey(position.getCommit(), anchored.getRef(), position.getIndex(), position.getSource());
                }
                repository.applyBlameData((BlameBuilder) found.first, position, anchored, index, chunk.getRootRef(), chunk);
            }
        } else {
            WorkflowPath anchor = anchored.getAnchor();
            // Checked and updated under the monitor, so two callers cannot both submit for the
            // same pair. A repeat request for the path and revision submitted last returns early.
            synchronized(this) {
                FilePath path = anchor.getTask();
                CheckoutParams revision = anchor.getTarget();
                if (Objects.equals(currentPath, path) && Objects.equals(currentRevision, revision))
                    return;
                currentPath = path;
                currentRevision = revision;
            }
            logger.info("Invoking blame for " + position);
            // index becomes the forwarder's generation, which is passed on to applyBlameData with
            // every row.
            ChooserView callback = createCallback(index);
            taskQueue.submit(new BlameTask(this, anchor, commit, options, callback));
        }
    }

    public void stop() {
        taskQueue.cancel();
    }

    private void blameFile(WorkflowPath anchor) {
        FilePath path = anchor.getTask();
        // Set.add returns false for a root that is already present, so detection runs at most once
        // per repository root.
        if (!running.add(path.getRootPath()))
            return;
        AlwaysAliveDispatcher dispatcher = new AlwaysAliveDispatcher(context);
        // The same runner is passed both as the repository handle and to the notifying saver.
        BackgroundTaskRunner runner = new BackgroundTaskRunner(repository, sessionFactory, executor, dispatcher);
        GroupConfigDetector.detectAndConfigure(runner, GroupConfigDetector.createNotifyingSaver(gitContext, repoRef, "View|" + TagGroupingNames.getEncodedName(), runner));
    }

    private ChooserView createCallback(int originalVersion) {
        return new BlameProgressForwarder(this, originalVersion);
    }
}
