/*
 * Ref action offered while a bisect is in progress. Executing it calls
 * BisectActions.confirmStartBisect for the repository with the action's executor.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class DefaultRefAction extends RefTypeAction {

    @Override
    protected boolean canRun(@NotNull RepoContext fa, @NotNull ActionContext fx) {
        return BisectActions.isBisectInProgress(fa.getRepository());
    }

    DefaultRefAction(RevisionViewModel revisionVM, ViewSection viewSections[]) {
        super(revisionVM, viewSections);
    }

    @Override
    protected void execute(@NotNull RepoContext fa, @NotNull ActionContext fx) {
        BisectActions.confirmStartBisect(fa.getRepository(), fx.getExecutor());
    }
}
