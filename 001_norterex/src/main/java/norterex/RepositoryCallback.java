/*
 * Receives repository task results: remote ref listings from ping tasks and local branch lists
 * from LoadRepositoryListTask.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface RepositoryCallback {
    void onRepositoryInfo(@NotNull ResourceUri repo, @NotNull RemoteRefListing refs);

    void onRepositoryList(@NotNull Path path, @NotNull List refs);
}
