/*
 * An action that reruns the host's log handler for the window's current blame target; its static
 * runBlame is shared with the other log actions. The action listens for blame-position-changed
 * events so that it is enabled only while the model has a target. execute picks the file path or
 * the repository root and passes a null commit.
 */
package norterex;

import java.util.Set;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class BlameRefresher extends Action {

    // BEGIN STATIC

    public static void runBlame(@NotNull final FsPath filePath, @Nullable final Sha1Digest objectId, final BlameFrame view, final BlameHost host, final EdtExecutor target) {
        //build state
        AnchoredRef anchoredRef = Assertions.requireNotNull(view.getModel().getBlameTarget());
        // A null objectId is passed unchanged to forCommit, as execute does.
        final CommitSelection4 matching = CommitSelection4.forCommit(objectId);

        final Executor executor = host.getExecutor();
        final ExecutorTaskSubmitter submitter = new ExecutorTaskSubmitter(executor, ProgressSink.NONE, Flag.NONE, target);
        // Work is submitted on the host executor with no progress sink and no flags, and results
        // return through the given EdtExecutor. The event pairs the anchor's task with the chosen
        // path.
        host.getChangeHandler().handle(new ChangedEvent(anchoredRef.getAnchor().getTask(), filePath), matching, submitter, target);
    }

    // END STATIC

    // BEGIN FIELDS

    private final BlameFrame blameModel;
    private final BlameHost host;
    private final EdtExecutor target;
    private final boolean showFile;

    // END FIELDS

    // BEGIN CONSTRUCTION

    public BlameRefresher(BlameFrame blameModel, BlameHost host, @NotNull EdtExecutor target, boolean showFile) {
        super();
        this.blameModel = blameModel;
        this.host = host;
        this.target = target;
        this.showFile = showFile;

        //keep button enabled state in sync
        blameModel.getModel().getEvents().register(new SetListener() {
            @Override
            public void event(Set changes) {
                // Each blame-position change re-evaluates enablement; the constructor also calls
                // updateEnabled once so the initial state is correct before any event.
                updateEnabled();
            }
        }, new String[]{"blame-position-changed"});

        //update state
        updateEnabled();
    }

    // END CONSTRUCTION

    // BEGIN BEHAVIOR

    @Override
    protected void execute() {
        // A target is expected here because the action is enabled only while one exists.
        AnchoredRef anchoredRef = Assertions.requireNotNull(blameModel.getModel().getBlameTarget());
        WorkflowPath anchor = anchoredRef.getAnchor();

        final CheckoutParams anchorCheckout = anchor.getTarget();
        final FsPath filePath = showFile ? anchorCheckout.getPath() : FsPath.ROOT;

        // Unlike the fixed-checkout log actions, no commit is given, so CommitSelection4.forCommit
        // receives null.
        runBlame(filePath, null, blameModel, host, target);
    }

    private void updateEnabled() {
        setEnabled(blameModel.getModel().getBlameTarget() != null);
    }

    // END BEHAVIOR
}
