/*
 * Action that deletes the link to a remote after the user confirms. runFor resolves a remote the
 * same way as the fetch action, then confirmDelete shows an option dialog. The dialog's
 * RemoteDeleteConfirmation handler gets the repository, the remote's URL and the action context,
 * and deleteRemote submits a DeleteRemoteTask under the delete-remote title.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RemoteDeleteAction extends RepositoryActionBase {
  public static void confirmDelete(@NotNull String remoteUrl, @NotNull RepositoryInfo repository, @NotNull ActionContext3 context) {
    OptionDialog dialog = new OptionDialog("sgRemoteDeleteConfirm", RemoteTexts.getDeleteRemoteTitle(), "Do you want to delete the remote repository '" + remoteUrl + "'?", "This will just delete the link to the remote repository.", "Delete", false, context.getShellScope());
    dialog.show(new RemoteDeleteConfirmation(repository, remoteUrl, context));
  }

  public RemoteDeleteAction(@NotNull ActionContext2 context, @NotNull ActionOptions ao) {
    super(context, ao);
  }

  @Override
  public boolean isEnabledFor(@NotNull RepositoryActionContext context) {
    // hasBranch is checked on the possibly null repository before any selection is looked at.
    if(!hasBranch(context.getRepositoryOrNull())) {
      return false;
    } else {
      // A selected remote that resolves enables the action; otherwise any remote selected in the
      // repository node does.
      return context.getBranchNode().firstCommitOr(context.getNodeSelection().getSingleSelected()) != null?true:context.getNodeSelection().hasSelection();
    }
  }

  @Override
  public boolean isAvailableFor(@NotNull RepositoryActionContext context) {
    if(!context.isBranches()) {
      return false;
    } else {
      BranchesViewSelection branch = context.getBranchNode();
      // Unavailable while the branch node is a placeholder without repository content.
      return branch.isPlaceholder()?false:branch.hasCommits();
    }
  }

  @Override
  public void runFor(@NotNull RepositoryActionContext context) {
    // Same resolution order as enablement: the branch node's first commit, else the single
    // selected node.
    RemoteRefs remote = context.getBranchNode().firstCommitOr(context.getNodeSelection().getSingleSelected());

    if(remote == null) {
      context.showMessage("Select the remote to delete.");
      return;
    }

    RepositoryInfo repository = Assertions.requireNotNull(context.getRepository());
    // The URL, not a name, is shown in the confirmation text and passed on to the handler.
    confirmDelete(remote.getUrl(), repository, repositoryModel);
  }

  static void deleteRemote(RepositoryInfo repository, String remoteUrl, ActionContext3 context) {
    // The value passed in becomes the name that DeleteRemoteTask removes.
    context.getCommandContext().run(new DeleteRemoteTask(repository, remoteUrl), new OperationName(RemoteTexts.getDeleteRemoteTitle()));
  }
}
