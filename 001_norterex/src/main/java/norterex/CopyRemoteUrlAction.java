/*
 * Action that copies a remote's location text to the clipboard through the action options. It is
 * enabled when a repository is open and EditRemoteAction.findRemote resolves a remote from the
 * context, and available when the branch node has a first commit. On run it either shows a message
 * or copies the text.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class CopyRemoteUrlAction extends RepositoryActionBase {
  public static void showRemoteName(@NotNull Remote remote, @NotNull ActionOptions options) {
    RemoteLocation location = remote.getLocation();
    String text = location != null ? location.toString() : "";
    // Fall back to a placeholder when the remote has no location
    options.copyToClipboard(text.length() > 0 ? text : "?");
  }

  public CopyRemoteUrlAction(@NotNull ActionContext2 context, ActionOptions ao) {
    super(context, ao);
  }

  @Override
  public boolean isEnabledFor(@NotNull RepositoryActionContext context) {
    return context.getRepository() != null && EditRemoteAction.findRemote(context) != null;
  }

  @Override
  public boolean isAvailableFor(@NotNull RepositoryActionContext context) {
    return context.getBranchNode().firstCommit() != null;
  }

  @Override
  public void runFor(@NotNull RepositoryActionContext context) {
    RemoteRefs remote = EditRemoteAction.findRemote(context);

    if(remote == null) {
      context.showMessage("Select the remote to edit.");
    } else {
      showRemoteName(remote.getRemote(), repositorySettings);
    }
  }
}
