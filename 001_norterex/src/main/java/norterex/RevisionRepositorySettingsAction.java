/*
 * Opens the repository settings for the context's repository and reports errors to the action's
 * error handler.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RevisionRepositorySettingsAction extends ContextAwareAction {

    public RevisionRepositorySettingsAction(RevisionViewModel model) {
        super(model);
    }

    @Override
    protected boolean checkApplicable(@NotNull RepoContext repoContext, @Nullable ActionContext context) {
        // Applicable whenever an action context is supplied; the repository context itself is not
        // checked.
        return context != null;
    }

    @Override
    protected void performOn(@NotNull RepoContext repoContext, @Nullable ActionContext context) {
        RepositorySettingsAction.openSettings(repoContext.getRepository(), false, getErrorHandler());
    }

}
