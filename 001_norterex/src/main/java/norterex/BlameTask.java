package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One blame run of the anchored file, queued by {@link BlameRunner}: it reads the file's history
 * with the runner's options and hands the growing structure, together with the graph of the
 * logged commits, to the callback. The callback hears of the start first and of the end last, even
 * when the run fails or is cancelled.
 */
class BlameTask implements StoppableTask, TaskCallback {
    private final BlameRunner owner;
    private final WorkflowPath anchor;
    private final Sha1Digest commit;
    private final BlameOptions options;
    private final ChooserView progress;
    /**
     * The runner's version when the task was created; rows of an outdated run are dropped by the
     * callback.
     */
    private final int version;
    @Nullable
    private RefGraph graph;

    BlameTask(@NotNull BlameRunner owner, @NotNull WorkflowPath anchor, @NotNull Sha1Digest commit, @NotNull BlameOptions options, @NotNull ChooserView progress) {
        this.owner = owner;
        this.anchor = anchor;
        this.commit = commit;
        this.options = options;
        this.progress = progress;
        this.version = owner.version;
    }

    @Override
    public String getName() {
        return "Blame " + this.anchor;
    }

    @Override
    public void run2(@NotNull Flag flag) throws CancelledException4 {
        this.progress.refresh();
        try (FileSession session = new FileSession(this.anchor.getTask(), this.owner.sessionFactory,
                this.owner.sessionFactory.createChecker(this.anchor.getTask().getRootPath(), this.owner.context))) {
            GitRepository repository = session.getContent().getRepository();
            NodeCache cache = NodeCacheRegistry.getInstance().getCommitIndex(repository.getLayout());
            BlameRequest request = new BlameRequest(Blame.renameDetection(repository, this.options.isFollowRenames()),
                    this.options.getParentMode(), this.options.isIgnoreWhitespace(), this.options.getCharset(),
                    Blame.settingsProperty.getValue());
            Blame.runBlame(this.anchor, repository, cache, this, request, flag);
        } catch (GitException ex) {
            BlameRunner.logger.error(ex.getMessage(), ex);
            ExceptionReporter.report(ex, false, this.owner.context);
        } finally {
            this.progress.clear();
        }
    }

    /**
     * The graph is built once the main line has been logged and is passed along with every later
     * step; before, while the log still runs, the graph is empty. The last step finishes the
     * structure.
     */
    @Override
    public void run(BlameBuilder blameBuilder, BuildPhase phase, int current, int total, Map info) {
        if (this.graph == null || phase == BuildPhase.mainFinished) {
            this.graph = phase == BuildPhase.mainBuilding ? RefGraph.empty() : RefGraph.build(info, this.anchor);
        }
        this.progress.addRow(blameBuilder, this.graph, current, total, this.version, phase == BuildPhase.mergesFinished);
    }

    @Override
    public void onMessage(String message) {
        this.progress.showMessage(message);
    }
}
