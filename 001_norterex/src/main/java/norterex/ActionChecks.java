package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Checks run before an operation starts; a blocking check has already told the user why.
 */
public final class ActionChecks {

    /**
     * True when the operation must not start: with checkEmpty an empty repository blocks it, with
     * checkState any operation in progress, such as a merge or rebase, blocks it.
     */
    public static boolean isBlocked(@NotNull RepositoryInfo repository, @NotNull String title, boolean checkEmpty, boolean checkState,
                                    @NotNull ActionContext3 context, @NotNull ActionOptions options) {
        final ShellScope scope = context.getShellScope();
        if (checkEmpty && !RepositoryActionBase.checkNotEmpty(repository, title, scope)) {
            return true;
        }

        final RepositoryState state = repository.getRepoState();
        if (checkState && state != RepositoryState.NORMAL) {
            MessageDialogs.showInfoLater("sgOperationBlockedByState", title, "The repository is in '" + state.getLabel() + "' state.",
                    "Please finish or abort the operation in progress first.", false, scope);
            return true;
        }

        return false;
    }

    private ActionChecks() {
    }
}
