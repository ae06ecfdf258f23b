/*
 * Holds the branch pairs offered to start from and the feature prefix used as their name, both
 * fixed at construction.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class FlowSuggestions {
    @NotNull
    private final Set<CommitRelation> branches;
    @NotNull
    private final String name;

    FlowSuggestions(@NotNull Set<CommitRelation> branches, @NotNull String name) {
        this.branches = Set.copyOf(branches);
        this.name = name;
    }

    @NotNull
    public Set<CommitRelation> getBranches() {
        return this.branches;
    }

    @NotNull
    public String getName() {
        return this.name;
    }
}
