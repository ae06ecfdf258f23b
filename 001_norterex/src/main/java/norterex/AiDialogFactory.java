/*
 * Holds the shared services and a repository id, and for each commit panel request builds a new
 * AiDialogChooser that receives this factory. The chooser reads these fields when it wires its
 * composer; the owner scope and state supplier pass through unchanged.
 */
package norterex;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

/**
 * Creates the Git AI panel for the dialog-based commit.
 */
class AiDialogFactory implements CommitPanelFactory {

    @NotNull
    final AiLogSinkFactory modelService;

    @NotNull
    final ActionOptions settingsStore;

    @NotNull
    final CommandContext accountStore;

    @NotNull
    final RepositoryClientFactory config;

    @NotNull
    final String repositoryId;

    public AiDialogFactory(@NotNull AiLogSinkFactory modelService, @NotNull ActionOptions settingsStore,
        @NotNull CommandContext accountStore, @NotNull RepositoryClientFactory config, @NotNull String repositoryId) {

        this.modelService = modelService;
        this.settingsStore = settingsStore;
        this.accountStore = accountStore;
        this.config = config;
        this.repositoryId = repositoryId;

    }

    @Override
    public MessageHeaderPanel createCommitPanel(@NotNull RepositoryInfo repo, @NotNull Supplier stateSupplier,
      ShellScope owner) {
        return new AiDialogChooser(this, repo, owner, stateSupplier);
    }
}
