/*
 * Drop action whose operation is a SubtreeMerge over the selected repositories, built from the
 * branch state and state of the RepoContextSource given at construction.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class BranchViewFactory extends AbstractDropAction {
    final RepoContextSource source;

    BranchViewFactory(DropMenuBuilder menuBuilder, String label, String description, RepoPaths repoPaths, ActionContext3 actionContext, RepoContextSource source) {
        super(label, description, repoPaths, actionContext);
        this.source = source;
    }

    @Override // norterex.AbstractDropAction
    @NotNull
    protected CommandHandler createOperation(@NotNull RepoPaths selectedRepositories, @NotNull ShellScope runner) {
        // The source's branch state and state are read on each call, not when the factory is
        // built, so every operation sees the source's current values.
        return new SubtreeMerge(selectedRepositories, this.source.getBranchState().requireSingle(true), this.source.getState());
    }
}
