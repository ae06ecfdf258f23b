/*
 * Runs repository work on a background executor for the file currently at the blame position. Each
 * request reads that position's file path and opens a session for its root, using a checker tied
 * to the result sink's shell scope. It then runs the given task or config saver on the session's
 * repository and passes any returned EdtTask, or a GitException report, to the result sink. The
 * session is released in a finally block, so it is freed after success and after a caught error
 * alike.
 */
package norterex;

import java.nio.file.Path;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BackgroundTaskRunner implements TaskRunner, RepositoryHandle {
    private final EdtExecutor resultSink;
    private final Executor executor;
    private final BlameModel repository;
    private final OriginPolicy sessionFactory;

    public BackgroundTaskRunner(BlameModel repository, OriginPolicy sessionFactory, Executor executor, EdtExecutor resultSink) {
        this.resultSink = resultSink;
        this.executor = executor;
        this.repository = repository;
        this.sessionFactory = sessionFactory;
    }

    @Nullable
    @Override
    public RepoPaths getRepository() {
        // Read at call time, so the value follows later changes of the blame position.
        return repository.getBlamePosition().getCommit();
    }

    @Override
    public void schedule(@NotNull final RepositoryTask task) {
        executor.execute(() -> {
            FilePath filePath = repository.getBlamePosition().getCommit();
            // The position is read inside the task, not when it is scheduled; if no file is
            // selected by then, the task is dropped without running or reporting.
            if (filePath == null)
                return;
            Path path = Assertions.requireNotNull(filePath).getRootPath();
            TreeChecker judge = sessionFactory.createChecker(path, resultSink.getShellScope());
            FileContent session = sessionFactory.create(path, judge);
            try {
                // Flag.NONE gives the task no cancellation signal; a null result means nothing has
                // to run on the UI side.
                final EdtTask result = task.run(session.getRepository(), Flag.NONE);
                if (result != null)
                    resultSink.dispatch(result);
            } catch (final GitException ex) {
                resultSink.dispatch(handler -> ExceptionReporter.report(ex, false, handler));
            } finally {
                session.release();
            }
        });
    }

    @Override
    public void saveConfig(@NotNull final ConfigSaver saver, @NotNull final String ref, @NotNull final TagGroupingConfig config) {
        executor.execute(() -> {
            FilePath filePath = repository.getBlamePosition().getCommit();
            Path path = Assertions.requireNotNull(filePath).getRootPath();
            TreeChecker judge = sessionFactory.createChecker(path, resultSink.getShellScope());
            FileContent session = sessionFactory.create(path, judge);
            try {
                final EdtTask result = saver.run(session.getRepository(), config, ref);
                if (result != null)
                    resultSink.dispatch(result);
            } catch (final GitException ex) {
                resultSink.dispatch(handler -> ExceptionReporter.report(ex, false, handler));
            } finally {
                session.release();
            }
            // This runs after the finally block, so the algorithm change is dispatched even when a
            // GitException was caught and reported above.
            resultSink.dispatch(handler -> repository.setBlameAlgorithm(config));
        });
    }
}
