/*
 * Drop action that resets the selected repositories hard to the commit given at construction. It
 * takes the history provider, options and change callback from the menu builder's options and the
 * operation host from the target context.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ClosedRepoViewFactory extends AbstractDropAction {
    final Sha1Digest commit;
    final ActionContext3 targetContext;
    final DropMenuBuilder menuBuilder;

    ClosedRepoViewFactory(DropMenuBuilder menuBuilder, String label, String description, RepoPaths repoPaths, ActionContext3 actionContext, Sha1Digest commit, ActionContext3 targetContext) {
        super(label, description, repoPaths, actionContext);
        this.menuBuilder = menuBuilder;
        this.commit = commit;
        this.targetContext = targetContext;
    }

    @Override // norterex.AbstractDropAction
    @NotNull
    protected CommandHandler createOperation(@NotNull RepoPaths selectedRepositories, @NotNull ShellScope runner) {
        // The provider is fetched on each call, so every operation uses the options' current
        // provider.
        GlobalStashSettingsProvider indexForStatus = this.menuBuilder.options.getHistoryProvider();
        return new ResetOperation(false, selectedRepositories, this.commit, GitResetMode.HARD, true, indexForStatus, this.targetContext.getOperationHost(), this.menuBuilder.options, this.menuBuilder.options.getChangeCallback(), runner);
    }
}
