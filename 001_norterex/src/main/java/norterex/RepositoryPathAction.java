/*
 * Opens PathChooser and then refreshes the refs of the ActionContext's repository for
 * SubmoduleRef.DEFAULT. The two factory methods differ only in whether the current repository or
 * null is passed to the chooser. An ActionContext is required, because it supplies both the shell
 * scope and the repository to refresh.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RepositoryPathAction extends ContextAwareAction
{
    // Whether the current repository is handed to the path chooser.
    private final boolean useRepository;
    private final ToolSettings toolSettings;
    private final UiSettings uiSettings;

    public static Action createForRepository(final RevisionViewModel revisionViewModel, final ToolSettings toolSettings, final UiSettings uiSettings) {
        return new RepositoryPathAction(true, revisionViewModel, toolSettings, uiSettings);
    }

    public static Action createWithoutRepository(final RevisionViewModel revisionViewModel, final ToolSettings toolSettings, final UiSettings uiSettings) {
        return new RepositoryPathAction(false, revisionViewModel, toolSettings, uiSettings);
    }

    private RepositoryPathAction(final boolean useRepository, final RevisionViewModel revisionViewModel, final ToolSettings toolSettings, final UiSettings uiSettings) {
        super(revisionViewModel);
        this.useRepository = useRepository;
        this.toolSettings = toolSettings;
        this.uiSettings = uiSettings;
    }

    @Override
    protected boolean checkApplicable(@NotNull final RepoContext repoContext, @Nullable final ActionContext actionContext) {
        // A null ActionContext disables the action. performOn depends on a context being present,
        // because it dereferences actionContext through Assertions.requireNotNull.
        return actionContext != null;
    }

    @Override
    protected void performOn(@NotNull final RepoContext repoContext, @Nullable final ActionContext actionContext) {
        // The callback ignores the path it receives. It calls refreshRefs on the ActionContext's
        // repository, not the repoContext's, with true, a set holding only the DEFAULT submodule
        // ref, and false.
        PathChooser.choose(this.useRepository ? repoContext.getRepository() : null, Assertions.requireNotNull(actionContext).getExecutor().getShellScope(), this.toolSettings, this.uiSettings,
                path -> actionContext.getRepository().refreshRefs(true, Collections.singleton(SubmoduleRef.DEFAULT), false));
    }
}
