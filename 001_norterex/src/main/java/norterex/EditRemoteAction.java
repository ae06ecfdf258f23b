/*
 * Opens a properties dialog for one remote and applies the edits in two background steps. runFor
 * takes the remote from the branch node, or else from the single selected node. It then submits a
 * command that reads the remote's fetch URL, push URL and poll flag through a client environment.
 * That command returns a callback, which builds a RemotePropertiesDialog on the dialog shell. On
 * confirm, EditRemoteTask calls runEditTask, which submits a SetRemotePropertiesTask with the
 * values the dialog captured.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EditRemoteAction extends RepositoryActionBase {

    private final RepositoryLocator repositoryManager;

    /**
     * The branch node's first commit wins, and the single selected node is used only when that is
     * null, so a remote row in the Branches view takes precedence over a general selection.
     */
    @Nullable
    public static RemoteRefs findRemote(@NotNull RepositoryActionContext repositoryContext) {
        RemoteRefs remote = repositoryContext.getBranchNode().firstCommit();
        return remote != null ? remote : repositoryContext.getNodeSelection().getSingleSelected();
    }

    public EditRemoteAction(@NotNull ActionContext2 environment, @NotNull ActionOptions options, @NotNull RepositoryLocator repositoryManager) {
        super(environment, options);
        this.repositoryManager = repositoryManager;
    }

    @Override
    public boolean isEnabledFor(@NotNull RepositoryActionContext context) {
        // Unlike isAvailableFor, this also accepts a remote from the node selection, and it
        // additionally requires a repository.
        return context.getRepository() != null && findRemote(context) != null;
    }

    @Override
    public boolean isAvailableFor(@NotNull RepositoryActionContext context) {
        RemoteRefs remote = context.getBranchNode().firstCommit();
        return remote != null;
    }

    @Override
    public void runFor(@NotNull RepositoryActionContext context) {
        RemoteRefs remoteRefs = findRemote(context);
        if (remoteRefs == null) {
            context.showMessage("Select the remote to edit.");
            return;
        }

        // The repository and old name are read before submission, so both lambdas below capture
        // fixed values.
        final RepositoryInfo repository = Assertions.requireNotNull(context.getRepository());
        final String oldName = remoteRefs.getUrl();

        // The outer lambda reads the configuration with a client environment. Its result is a
        // second lambda that receives a dialog shell scope and opens the dialog. A remote missing
        // from the loaded config returns null, and no dialog callback is produced.
        repositoryModel.getCommandContext().submit((clientEnvFactory, monitor, errorHandler, shellScope) -> {
            final ResourceUri fetchUrl;
            final ResourceUri pushUrl;
            final boolean pollEnabled;
            // The three locals are assigned inside the try and read after it, so the environment
            // is already closed when the dialog callback uses them.
            try (RepositoryClient clientEnv = clientEnvFactory.createClientEnvironment(repository)) {
                Repository6 gitRepo = clientEnv.openRepository();
                RemoteConfig remoteConfig = RemoteConfig.load(gitRepo);
                Remote remote = remoteConfig.findRemote(remoteRefs);
                if (remote == null) {
                    return null;
                }
                fetchUrl = remote.getFetchUrl();
                pushUrl = remote.getPushUrl();
                pollEnabled = ActiveRepositoryFetcher.isEnabled(remoteRefs, gitRepo.getConfig());
            }
            return dlgShellScope -> {
                Path repositoryPath = repository.getRootPath();
                RepositoryListEntry repositoryVersion2 = repositoryManager.findRepository(repositoryPath);
                // The text stays null for a favorite repository; otherwise it explains why polling
                // is unavailable, and the dialog shows it as the checkbox tooltip.
                boolean collectAndFetch = repositoryVersion2 != null && repositoryVersion2.isFavorite();
                String collectAndFetchInfo;
                if (collectAndFetch) {
                    collectAndFetchInfo = null;
                } else {
                    collectAndFetchInfo = "Repository needs to be marked as 'favorite' to have background poll or fetch enabled.";
                }
                RemotePropertiesDialog dialog = new RemotePropertiesDialog(fetchUrl, pushUrl, pollEnabled, collectAndFetchInfo, repositoryPath,
                        dlgShellScope);
                // The task keeps the dialog so that it can read the entered values once the user
                // confirms.
                dialog.show(new EditRemoteTask(EditRemoteAction.this, remoteRefs, repository, oldName, dialog));
            };
        });
    }

    /**
     * Packs the dialog results into a SetRemotePropertiesTask and submits it under the operation
     * name 'Remote Properties'.
     */
    static void runEditTask(RemoteRefs remote, RepositoryInfo repository, String oldName, String currentUrl, @Nullable String currentPushUrl, boolean urlChanged,
                            boolean pollEnabled, ActionContext3 actionContext) {
        CreateRemoteTask editTask = new SetRemotePropertiesTask(oldName, currentUrl, currentPushUrl, repository, urlChanged, remote, pollEnabled);
        actionContext.getCommandContext().submit(editTask, new OperationName("Remote Properties"));
    }
}
