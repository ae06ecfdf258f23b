package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Review service over several providers: each repository is served by the first provider that
 * covers it, while items and saves go to all of them.
 */
public class CompositeProvider implements ReviewService {
    private final List<ReviewService> providers;

    public CompositeProvider(@NotNull ReviewService... providers) {
        // The order of the given providers is the priority order for resolve and lookup.
        this.providers = Arrays.asList(providers);
    }

    @Override
    @Nullable
    public ReviewService resolve(@NotNull RepoPaths repository) {
        // The first provider that gives a non-null answer wins, and later providers are not asked.
        for (ReviewService provider : this.providers) {
            ReviewService resolved = provider.resolve(repository);
            if (resolved != null) {
                return resolved;
            }
        }
        return null;
    }

    @Override
    @NotNull
    public List resolve(@NotNull RepoPaths paths, @NotNull Set items, @NotNull Repository4 scope, @NotNull Set branches) {
        // Results of all providers are concatenated in provider order, and duplicates are kept.
        List result = new ArrayList();
        for (ReviewService provider : this.providers) {
            result.addAll(provider.resolve(paths, items, scope, branches));
        }
        return result;
    }

    @Override
    public void save(@NotNull RepoPaths paths, @NotNull List commits, @NotNull RefMultimap refMap) {
        for (ReviewService provider : this.providers) {
            // Every provider saves; an exception from one leaves the later providers without the
            // save.
            provider.save(paths, commits, refMap);
        }
    }

    @Override
    @Nullable
    public BranchTreeNode lookup(@NotNull RepoPaths paths, @NotNull ColumnRendererFactory factories, @NotNull Set awaited, @NotNull Set found) {
        for (ReviewService provider : this.providers) {
            BranchTreeNode node = provider.lookup(paths, factories, awaited, found);
            if (node != null) {
                return node;
            }
        }
        return null;
    }

    /**
     * Every provider is asked, so each one keeps its own state for the repository up to date.
     */
    @Override
    public boolean prepare(@NotNull RemoteConfig config, @NotNull Repository6 repository) throws GitException {
        boolean prepared = false;
        for (ReviewService provider : this.providers) {
            // True if at least one provider reports it prepared. A GitException from one provider
            // leaves the later ones unasked.
            prepared |= provider.prepare(config, repository);
        }
        return prepared;
    }
}
