/*
 * Base for review providers that only track which repositories they can handle. prepare asks
 * canHandle with the repository path and fetch configuration. It records a placeholder for an
 * accepted repository and removes it otherwise. resolve by repository then returns this provider
 * for recorded ones. The review-building methods are final and produce nothing, so the canHandle
 * decision is all a subclass contributes.
 */
package norterex;

import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ReviewProvider implements RequestProvider, ReviewService {
    private final ServiceLocator reviewConfig;
    /**
     * Keyed by repository directory, and every access locks this map; the placeholder values only
     * mark presence.
     */
    private final Map activePaths = new HashMap();

    protected ReviewProvider(@NotNull ServiceLocator reviewConfig) {
        this.reviewConfig = reviewConfig;
    }

    @Override
    @Nullable
    public final ReviewService resolve(@NotNull RepoPaths repository) {
        Map map = this.activePaths;
        synchronized (map) {
            return this.activePaths.get(repository.getRootPath()) == null ? null : this;
        }
    }

    @Override
    public final boolean accepts(RepoPaths repository) {
        // Accepts every repository; the real filtering happens in prepare.
        return true;
    }

    @Override
    public final boolean prepare(@NotNull RemoteConfig fetch, @NotNull Repository6 repository) {
        Path repositoryPath = repository.getDirectory();
        // canHandle runs before the lock is taken, so only the map update is serialized.
        boolean prepared = this.canHandle(SourceSelection.of(new FilePath(repositoryPath), fetch), this.reviewConfig);
        Map map = this.activePaths;
        synchronized (map) {
            if (!prepared) {
                this.activePaths.remove(repositoryPath);
                return false;
            }
            this.activePaths.put(repositoryPath, new ReviewPlaceholder());
            return true;
        }
    }

    @Override
    @NotNull
    public final List resolve(@NotNull RepoPaths repository, @NotNull Set excludeReviewBinaries, @NotNull Repository4 refs, @NotNull Set excludeReview) {
        return Collections.emptyList();
    }

    @Override
    public final void save(@NotNull RepoPaths repository, @NotNull List extref, @NotNull RefMultimap primaryCommits) {
    }

    @Override
    @Nullable
    public final BranchTreeNode lookup(@NotNull RepoPaths repository, @NotNull ColumnRendererFactory renderer, @NotNull Set pullCommands, @NotNull Set pushCommands) {
        return null;
    }
}
