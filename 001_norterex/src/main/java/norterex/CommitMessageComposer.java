/*
 * Builds a Git diff of the selected changes, combines it with the given text into a prompt, and
 * streams the model's reply line by line to the task's consumers. generate records a usage event
 * and hands a task to the runner. That task opens a repository client, collects the diff under a
 * byte limit, and sends the prompt through the HTTP connection. Parsed lines are routed into
 * accumulating output and error consumers, and cancellation is checked on every received line.
 */
package norterex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Assistant to construct the commit message through a specific config instance.
 */
class CommitMessageComposer {

    private static final Logger2 LOG = Log.getLogger("norterex.ai.commitMessageCompose");
    
    @NotNull
    private final AiHttpConnection messageWriter;
    @NotNull
    private final CommitMessagePrompt request;
    @NotNull
    private final RepositoryClientFactory environmentFactory;
    @NotNull
    private final MessageTaskRunner executor;
    @NotNull
    private final UsageStats telemetry;
    @NotNull
    private final String telemetryPrefix;

    public CommitMessageComposer(@NotNull AiHttpConnection messageWriter, @NotNull CommitMessagePrompt generateRequest, @NotNull RepositoryClientFactory environmentFactory, @NotNull MessageTaskRunner executor, @NotNull UsageStats reporter, @NotNull String key) {
        this.messageWriter = messageWriter;
        this.request = generateRequest;
        this.environmentFactory = environmentFactory;
        this.executor = executor;
        this.telemetry = reporter;
        this.telemetryPrefix = key;
    }

    @NotNull
    public String getName() {
        return this.request.getTitle();
    }

    @NotNull
    public CommitMessagePrompt getRequest() {
        return this.request;
    }

    /**
     * Generates the commit message from the diff of the selected changes and streams it to the consumers of the task.
     *
     * @param filter Input file selection
     * @param output Text that is combined with the diff into the prompt
     * @param error  Name handed to the task runner
     * @param shell
     */
    public void generate(@NotNull CommitFilter filter, @NotNull String output, @NotNull String error, @Nullable ShellScope shell) {
        this.telemetry.recordInvocation(this.telemetryPrefix + "invoke." + this.request.getLlm().getName());
        // The lambda follows GenerationTask.run: p receives output, fail receives error output,
        // lock is handed any failure, and cancel is the cancellation flag.
        this.executor.execute(this, error, (p, fail, lock, cancel) -> {
            try {
                // Generate diff over all selected entries
                List<FsPath> modify = CollectionUtils.sortedCopy(filter.getStaged(), FsPathComparator.hierarchy);
                List<FsPath> stage = CollectionUtils.sortedCopy(filter.getUnstaged(), FsPathComparator.hierarchy);
                List<FsPath> asset = CollectionUtils.sortedCopy(filter.getUntracked(), FsPathComparator.hierarchy);

                int lim = this.request.getMaxDiffSize();
                byte[] record;

                try (RepositoryClient link = this.environmentFactory.createClientEnvironment(filter.getRepoPath())) {
                    WorkTreeCommand h = link.createWorkTreeCommand();
                    // Staged paths take priority: if any exist, unstaged and untracked paths are
                    // ignored and only the staged diff is used.
                    if (modify.size() > 0) {
                        // Asking for lim + 1 bytes lets an over-limit diff be noticed; with a
                        // limit of 1000, a 1001-byte result fails the size check below instead of
                        // looking exactly full.
                        record = h.getStagedDiff(modify, lim + 1);
                    } else if (stage.size() > 0 || asset.size() > 0) {
                        ByteArrayOutputStream content = new ByteArrayOutputStream();
                        if (stage.size() > 0) {
                            content.write(h.getDiffForPaths(stage, lim + 1));
                        }
                        for (FsPath item : asset) {
                            // A newline separates each untracked diff from whatever was written
                            // before it, so the parts do not run together.
                            if (content.size() > 0) {
                                content.write('\n');
                            }
                            content.write(h.getDiffForUntracked(item, lim + 1));
                        }
                        record = content.toByteArray();
                    } else {
                        throw new IOException("No modifications found");
                    }
                } catch (GitException f) {
                    // Git failures are wrapped so the single IOException handler below logs them
                    // and hands them to the failure handler.
                    throw new IOException(f);
                }
                // Each untracked file is fetched with its own limit, so only this check on the
                // combined bytes enforces the limit on the whole diff.
                if (record.length > lim) {
                    throw new IOException("The Git diff is too large. You can adjust this limit by 'ai-commit-message.<name>.maxDiffSize' in your Git config.");
                }

                // Compile and emit the LLM result or cancel process
                String request = this.request.buildPrompt(output, record);
                LineSink sink = this.request.getLlm().getLlmType().getResponseParser().wrap(new ConsumerLineSink(new OutputConsumer(this, p), new ErrorOutputConsumer(this, fail)));
                // Throwing here stops the transfer; the exception is an IOException and is
                // recognised below by its root cause, whether or not it arrives wrapped.
                this.messageWriter.send(request.toString(), line -> {
                    if (cancel.isRaised()) {
                        throw new GenerationCancelledException();
                    }
                    sink.onLine(line);
                });
                // Signals the end of the response to the parser sink once every line has been
                // delivered.
                sink.finish();
            } catch (IOException e) {
                // A cancellation ends the task silently, without logging or notifying the failure
                // handler.
                if (ExceptionUtils.getRootCause(e) instanceof GenerationCancelledException) {
                    return;
                }
                LOG.error(e.getMessage(), e);
                lock.accept(e);
            } catch (CancelledException4 e) {
                // Skip
            }
        }, shell);
    }
}
