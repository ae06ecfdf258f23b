package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Background job that refreshes the repository at one path; a cancelled refresh ends the job as
 * cancelled.
 */
abstract class PathRefreshJob implements Job {
    @NotNull
    private final Path path;

    protected PathRefreshJob(@NotNull Path path) {
        this.path = path;
    }

    @Nullable
    protected abstract EdtTask refresh(@NotNull ProgressSink progress, @NotNull Flag flag) throws Cancellation;

    @Override
    @Nullable
    public final EdtTask run(@NotNull ProgressSink progress, @NotNull Flag flag) throws CancelledException4 {
        try {
            return refresh(progress, flag);
        } catch (Cancellation e) {
            throw new CancelledException4();
        }
    }
}
