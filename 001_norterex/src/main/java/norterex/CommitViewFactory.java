/*
 * Builds a new MergeRefOperation on each call from the source's current state, the target
 * context's operation host, and the menu builder's options and repository context.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Drop action that turns a drop into a MergeRefOperation on the selected repositories.
 */
class CommitViewFactory extends AbstractDropAction {
    final RepoContextSource source;
    final ActionContext3 targetContext;
    final DropMenuBuilder menuBuilder;

    CommitViewFactory(DropMenuBuilder menuBuilder, String label, String description, RepoPaths repoPaths, ActionContext3 actionContext, RepoContextSource source, ActionContext3 targetContext) {
        super(label, description, repoPaths, actionContext);
        this.menuBuilder = menuBuilder;
        this.source = source;
        this.targetContext = targetContext;
    }

    @Override // norterex.AbstractDropAction
    @NotNull
    protected CommandHandler createOperation(@NotNull RepoPaths selectedRepositories, @NotNull ShellScope runner) {
        // The three boolean flags are fixed, so every drop through this factory merges with the
        // same settings.
        return new MergeRefOperation(selectedRepositories, this.source.getState(), true, true, false, this.targetContext.getOperationHost(), this.menuBuilder.options, this.menuBuilder.repoContext);
    }
}
