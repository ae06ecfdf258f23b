/*
 * Offers a cherry-pick action on branch nodes that opens a commit chooser dialog and hands the
 * user's choice to a CherryPickRunner, which starts the actual operation. Static helpers read and
 * write two cherry-pick preferences and let other actions stop early while a cherry-pick is still
 * in progress. The action is enabled only when the node's repository has a branch, and the dialog
 * opens only after the repository passes the not-empty-and-valid check.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class CherryPickDialogAction extends AbstractRepositoryItem {
    private final LogRootSettingsProvider dialogFactory;
    private final CacheProvider commitFactory;
    private final ViewContext resultFactory;

    /**
     * Returns true, after queuing an informational dialog, only when the repository is in
     * CHERRY_PICKING state; callers treat true as a reason to abort their own operation.
     */
    public static boolean warnIfCherryPickInProgress(@NotNull RepositoryInfo repo, @NotNull ActionContext3 ctx) {
        if (repo.getRepoState() != RepositoryState.CHERRY_PICKING)
            return false;

        MessageDialogs.showInfoLater(
          "sgCherryPickInProgress",
          CherryPickStrings.getLabel(),
          "There is currently a Cherry-Pick in progress.",
          "You have to finish the Cherry-Pick before you can continue. To finish the Cherry-Pick use Commit, to abort use Discard.",
          false,
          ctx.getShellScope()
        );
        return true;
    }

    public static boolean isCommitAfterCherryPick(Preferences prefs) {
        // Defaults to true, so committing after a cherry-pick is on until the user turns it off.
        return prefs.getBoolean("git.cherryPick.commit", true);
    }

    public static void setCommitAfterCherryPick(boolean commit, Preferences prefs) {
        prefs.putBoolean("git.cherryPick.commit", commit);
    }

    public static boolean isAppendShaEnabled(Preferences prefs) {
        // Defaults to false: the source commit ID is not appended unless enabled.
        return prefs.getBoolean("git.cherryPick.appendSha", false);
    }

    public static void setAppendShaEnabled(boolean enabled, Preferences prefs) {
        prefs.putBoolean("git.cherryPick.appendSha", enabled);
    }

    public CherryPickDialogAction(
      BranchNode3 node,
      LogRootSettingsProvider dialogFactory,
      CacheProvider commitFactory,
      ViewContext resultFactory,
      ActionContext2 environment,
      ActionOptions options
    ) {
        super(node, environment, options);
        this.dialogFactory = dialogFactory;
        this.commitFactory = commitFactory;
        this.resultFactory = resultFactory;

        initialize();
    }

    protected boolean isEnabledFor(@NotNull BranchNode3 node) {
        return RepositoryActionBase.hasBranch(node.getRepositoryOrNull());
    }

    protected void runCherryPick(@NotNull BranchNode3 node) {
        ScopedRepo repository = Assertions.requireNotNull(node.getRepository());
        if (!RepositoryActionBase.checkNotEmptyAndValid(repository, CherryPickStrings.getLabel(), context.getShellScope()))
            return;

        // The direct-master warning text for this repository becomes the dialog's commit text
        // argument.
        String name = GitFlowConfig.getDirectMasterWarning(repository, "cherry-picking");
        CherryPickDialog dialog = new CherryPickDialog(
          repository,
          name,
          dialogFactory,
          commitFactory,
          resultFactory,
          context,
          options,
          dialogFactory.getLogRootSettings(repository)
        );
        dialog.show(new CherryPickRunner(this, dialog, repository));
    }

    @Override
    protected boolean isEnabled(@NotNull CommandAwareComponent component) {
        // Assumes every component reaching this action is a BranchNode3; any other type fails with
        // ClassCastException.
        return isEnabledFor((BranchNode3) component);
    }

    @Override
    protected void perform(@NotNull Object item) {
        runCherryPick((BranchNode3) item);
    }

}
