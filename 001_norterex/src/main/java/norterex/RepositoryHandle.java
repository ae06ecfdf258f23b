/*
 * Repository access for detection: its paths, scheduling of RepositoryTask work, and saving a
 * detected config through a ConfigSaver.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface RepositoryHandle {
    RepoPaths getRepository();

    void schedule(@NotNull RepositoryTask repositoryTask);

    void saveConfig(@NotNull ConfigSaver configurer, @NotNull String detectedPattern, @NotNull TagGroupingConfig detectedConfig);
}
