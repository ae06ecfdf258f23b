/*
 * Exposes a list of WorkTreeModel entries and a static search over them. findMatch returns the
 * first model and ScopedRepo whose location matches the given paths, paired in a Pair, or null if
 * nothing matches. Both arguments must be non-null.
 */
package norterex;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RepoLookup {
    @NotNull
    List getEntries();

    @Nullable
    static Pair findMatch(@NotNull RepoPaths paths, @NotNull RepoLookup lookup) {
        if (paths == null) {
            throwNullViolation(0);
        }

        if (lookup == null) {
            throwNullViolation(1);
        }

        // Models are searched in list order and each model's keys in order, so when several share
        // a location, the first one wins.
        for (WorkTreeModel model : (List<WorkTreeModel>) lookup.getEntries()) {
            for (ScopedRepo repo : model.getRepositoryKeys()) {
                if (FilePath.isSameLocation(paths, repo)) {
                    return new Pair(model, repo);
                }
            }
        }

        return null;
    }

    // Throws the exception for a violated @NotNull contract.
    private static void throwNullViolation(int index) {
        // Index 1 reports argument 1 (lookup); any other index reports argument 0 (paths),
        // matching the parameter positions.
        Object[] args = new Object[1];
        switch (index) {
            case 1:
                args[0] = "1";
                break;
            default:
                args[0] = "0";
        }

        String text = String.format("Argument %s for @NotNull parameter must not be null", args);
        throw new IllegalArgumentException(text);
    }
}
