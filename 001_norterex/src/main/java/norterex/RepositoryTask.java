/*
 * Work run with a GitRepository and a cancellation Flag; may return a follow-up EdtTask.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface RepositoryTask {
    @Nullable
    EdtTask run(GitRepository gitRepository, Flag flag);
}
