/*
 * Bisect action that is applicable when the bisect state reports an untested commit for a null
 * argument. Executing it calls BisectActions.markBad with a null commit on the repository.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class DeleteRefAction extends AbstractBisectAction {

    @Override
    protected boolean isApplicable(BisectState bisect, RepoContext repoContext) {
        return bisect.isUntestedCommit(null);
    }

    DeleteRefAction(RevisionViewModel model) {
        super(model);
    }

    @Override
    protected void execute(@NotNull RepoContext fa, @NotNull ActionContext fx) {
        BisectActions.markBad(null, fa.getRepository(), fx.getExecutor());
    }
}
