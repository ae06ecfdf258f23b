package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens the settings of the context's repository; applicable only when an action context is
 * present.
 */
public final class SnapshotChangeHandler extends ContextAwareAction {

    public SnapshotChangeHandler(RevisionViewModel model) {
        super(model);
    }

    @Override
    protected boolean checkApplicable(@NotNull RepoContext repoContext, @Nullable ActionContext context) {
        return context != null;
    }

    @Override
    protected void performOn(@NotNull RepoContext repoContext, @Nullable ActionContext context) {
        RepositorySettingsAction.openSettings(repoContext.getRepository(), false, getErrorHandler());
    }

}
