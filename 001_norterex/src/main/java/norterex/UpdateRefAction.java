/*
 * Bisect action that is applicable when the state reports untested for a null digest. Executing it
 * calls BisectActions.markGood with a null commit on the repository.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class UpdateRefAction extends AbstractBisectAction {

    @Override
    protected boolean isApplicable(BisectState bisect, RepoContext repoContext) {
        return bisect.isUntested((Sha1Digest) null);
    }

    UpdateRefAction(RevisionViewModel model) {
        super(model);
    }

    @Override
    protected void execute(@NotNull RepoContext fa, @NotNull ActionContext fx) {
        BisectActions.markGood(null, fa.getRepository(), fx.getExecutor());
    }
}
