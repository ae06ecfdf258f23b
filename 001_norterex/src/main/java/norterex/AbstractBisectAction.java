/*
 * Base class for ref actions that only make sense while a bisect is running. canRun fetches the
 * bisect state from the repository and, only when one exists, asks the subclass's isApplicable
 * whether the action fits. The static factories build the default, update and delete variants over
 * the same history and refs sections.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractBisectAction extends RefTypeAction {

    @Override
    protected boolean canRun(@NotNull RepoContext repoContext, @NotNull ActionContext context) {
        BisectState bisectState = BisectActions.getBisectHeadRef(repoContext.getRepository());
        // The short-circuit means isApplicable is never called with a null state.
        return bisectState != null && isApplicable(bisectState, repoContext);
    }

    protected abstract boolean isApplicable(BisectState bisect, RepoContext repoContext);

    private static final ViewSection defaultActions[] = {
        ViewSection.history, ViewSection.refs
    };

    AbstractBisectAction(RevisionViewModel model) {
        super(model, defaultActions);
    }

    public static Action createDefaultAction(RevisionViewModel model) {
        return new DefaultRefAction(model, defaultActions);
    }

    public static Action createUpdateAction(RevisionViewModel model) {
        return new UpdateRefAction(model);
    }

    public static Action createDeleteAction(RevisionViewModel model) {
        return new DeleteRefAction(model);
    }
}
