package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs tasks against the repository of the current view off the UI thread; their resulting UI work
 * comes back to the view.
 */
public interface TaskRunner {
    /**
     * The repository the tasks currently run against, null when the view shows none.
     */
    @Nullable
    RepoPaths getRepository();

    /**
     * Queues the task; it runs off the UI thread against the current repository.
     */
    void schedule(@NotNull RepositoryTask task);

    /**
     * Saves the tag grouping configuration under the given ref and applies it to the view.
     */
    void saveConfig(@NotNull ConfigSaver saver, @NotNull String ref, @NotNull TagGroupingConfig config);
}
