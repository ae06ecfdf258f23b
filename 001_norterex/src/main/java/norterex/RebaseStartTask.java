package norterex;

import org.jetbrains.annotations.NotNull;

class RebaseStartTask extends CommandOperation {

    final RepositoryInfo sessionUnit;
    final CommandContext rebaseSession;
    final RebaseStartAction owner;

    RebaseStartTask(RebaseStartAction owner, RepositoryInfo sessionUnit, CommandContext rebaseSession) {
        this.owner = owner;
        this.sessionUnit = sessionUnit;
        this.rebaseSession = rebaseSession;
    }

    @Override
    protected EdtTask doRun(@NotNull ProgressSink progress, @NotNull Flag cancelFlag) throws GitStateException {
        // try-with-resources closes the client before this method returns, so neither returned
        // task holds an open client.
        try(RepositoryClient client = owner.clientFactory.getEnvironmentFactory().createClientEnvironment(sessionUnit)) {
            Repository6 repositoryAccess = client.openRepository();
            // Only the merging state blocks; any other repository state goes on to the dialog.
            if(repositoryAccess.getRepositoryState() == OperationInProgress.MERGING)
                return scope -> MessageDialogs.showWarningLater("sgRebaseRepositoryInMergingState", RebaseStrings.getRebaseTitle(), "Repository is in 'merging'-state.", "You can't perform a Rebase while repository is in 'merging'-state.", false, scope, new ComponentKind[0]);
        }
        RepositoryInfo repository = sessionUnit;
        CommandContext context = rebaseSession;
        return scope -> {
            // The dialog uses the first column layout from the action's UiState, and
            // RebaseDialogCallback receives this task, the dialog and the command context.
            RebaseDialog dialog = new RebaseDialog(repository, owner.repository, owner.clientFactory, owner.settings, owner.context, owner.options, owner.config.getColumnLayout().getFirst(), scope);
            dialog.show(new RebaseDialogCallback(this, dialog, context));
        };
    }
}
