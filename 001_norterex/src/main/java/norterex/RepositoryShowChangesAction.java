/*
 * A tree action that is enabled when ShowChangesAction4.shouldCompare accepts the branch node's
 * entries, and that passes those same entries to the filter's compareSelection when performed.
 * Both isEnabled and perform cast their argument to BranchNode3.
 */
package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * Passes the files selected in the tree to a {@link ShowChangesAction4}.
 */
public final class RepositoryShowChangesAction extends AbstractRepositoryItem {

    private final ShowChangesAction4 filter;

    public RepositoryShowChangesAction(final BranchNode3 tree, @NotNull final ShowChangesAction4 filter, final ActionContext2 actionContext, final ActionOptions actionContext2) {

        super(tree, actionContext, actionContext2);
        this.filter = filter;
        // Runs after filter is assigned, so anything initialize triggers already sees it.
        initialize();
    }

    @Override
    protected boolean isEnabled(@NotNull CommandAwareComponent comp) {

        return matchesFilter((BranchNode3) comp);
    }

    protected boolean matchesFilter(@NotNull final BranchNode3 tree) {

        return ShowChangesAction4.shouldCompare(tree.getEntries().getEntries());
    }

    protected void addFiles(@NotNull final BranchNode3 tree) {

        final Collection files = tree.getEntries().getEntries();
        filter.compareSelection(files);
    }

    @Override
    protected void perform(@NotNull Object item) {

        addFiles((BranchNode3) item);
    }
}
