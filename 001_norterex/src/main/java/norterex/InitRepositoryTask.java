/*
 * Initializes a Git repository at a list entry's path as a background operation and returns the UI
 * work to run afterwards. runWithMonitor looks up the Init command result and creates the
 * directory if needed before running the init. It then makes an initial commit when the
 * init.createEmptyCommit property is true and clears the entry's initializing flag on the UI
 * thread. A GitException is caught and turned into a message that is passed with the exception to
 * the command result's execute. In either case the returned task also removes the entry as a
 * change listener.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class InitRepositoryTask extends ContextOperation {
    private static final Logger2 log = Log.getLogger("norterex.command.init");
    private static final BooleanProperty createEmptyCommitProp = new CreateEmptyCommitProperty();

    @NotNull
    private final RepositoryListEntry repository;
    private final EditorHost context;

    public InitRepositoryTask(@NotNull RepositoryListEntry repository, @NotNull EditorHost context) {
        super(context.getEdtExecutor());
        this.repository = repository;
        this.context = context;
    }

    @Override
    @Nullable
    protected EdtTask runWithMonitor(@NotNull ProgressSink progressSink, @NotNull Flag cancelation, @NotNull ShellScope shellScope) {
        CommandResult com = context.findItem(new OperationName("Init"));
        // Without an Init command result nothing is initialized and no UI work follows.
        if (com == null) {
            return null;
        }

        final Path path = this.repository.getAbsolutePath();
        final String workDir = "" + path;
        log.info("Init " + workDir);
        progressSink.setText("Initializing " + workDir);

        GitException gitException = null;
        String message = null;

        try {
            final FilePath rootDir = new FilePath(path);
            final CommandOutputSink commandOutput = com.getOutput();
            RepositoryClientFactory repoSource = this.context.getRepository();
            this.initializeRepository(rootDir, repoSource, commandOutput);
            // The property is read on each run, so a changed setting applies to the next
            // initialization.
            if (createEmptyCommitProp.getValueSynchronized()) {
                this.createEmptyCommit(rootDir, repoSource, commandOutput);
            }
            // Reached only when both steps succeed, so a failure does not clear the flag here.
            DisplayManager.syncExec(() -> repository.setInitializing(false));
        } catch (GitException ex) {
            log.error(ex.getMessage(), ex);
            gitException = ex;
            // A cancellation gets a fixed message instead of the exception text.
            if (ex instanceof Cancellation) {
                message = "Operation cancelled.";
            } else {
                message = ex.getMessage();
            }
        }

        EdtTask finish = EdtTask.combine(com.execute(message, gitException), scope -> {
            this.context.removeChangeListener(this.repository);
        });
        return scope -> {
            // The combined task may be null, so it is checked before running.
            if (finish != null) {
                finish.runInEdt(scope);
            }
        };
    }

    private void initializeRepository(
            @NotNull FilePath rootDir,
            @NotNull RepositoryClientFactory repoSource,
            @NotNull CommandOutputSink output
    ) throws GitException {
        // Each step opens its own client from the factory, and try-with-resources closes it even
        // when a step throws.
        try (RepositoryClient client = repoSource.createClientEnvironment(rootDir)) {
            Path root = rootDir.getRootPath();
            // The directory is created only when it is missing; if creation fails, the thrown
            // message names the absolute path.
            if (!Files.isDirectory(root) && !PathUtils.createDirectories(root)) {
                throw new GitException("Could not create directory '" + PathUtils.getAbsolutePath(root) + "'.");
            }

            new RepositoryInit(client, root).initialize(output.getMonitor());
        }
    }

    private void createEmptyCommit(
          FilePath rootDir,
          @NotNull RepositoryClientFactory repoSource,
          @NotNull CommandOutputSink output
    ) throws GitException {
        try (RepositoryClient client = repoSource.createClientEnvironment(rootDir)) {
            CommitSupport.createInitialCommit(output, client);
        }
    }
}
