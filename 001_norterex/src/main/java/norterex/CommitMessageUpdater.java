/*
 * Action on a BranchNode3 that copies the full message of the commit selected in the node's diff
 * into the commit message, then activates the "message" part of messageSource. It is enabled only
 * when the node has a scoped repository and a selected commit.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class CommitMessageUpdater extends AbstractRepositoryItem {
  private final CloneLayoutPanel messageSource;

  public CommitMessageUpdater(
      @NotNull BranchNode3 owner,
      @NotNull CloneLayoutPanel messageSource,
      @NotNull ActionContext2 context,
      @NotNull ActionOptions options
  ) {
    super(owner, context, options);
    this.messageSource = messageSource;
    // Runs after both fields are set.
    this.initialize();
  }

  @Override
  protected boolean isAlwaysEnabled() {
    return true;
  }

  protected boolean isApplicable(@NotNull BranchNode3 node) {
    ScopedRepo clone = node.getScopedRepo();
    if (clone == null) {
      return false;
    } else {
      CommitSelection5 commitMessage = this.getCommitMessage(node);
      GraphCommit commit = commitMessage.getSelectedCommit();
      return commit != null;
    }
  }

  protected void applyMessage(@NotNull BranchNode3 node) {
    ScopedRepo scope = node.getScopedRepo();
    CommitSelection5 selection = this.getCommitMessage(node);
    GraphCommit commit = selection.getSelectedCommit();
    // Checked again here, so perform does nothing if the repository or the selection went away
    // after enabling.
    if (scope != null && commit != null) {
      String message = commit.getFullMessage();
      // The message gets the use-commit prefix and is then passed through StringUtils.surround
      // with the whitespace set " \t\r\n" before it is sent.
      message = AbstractSquashAction.addUseCommitPrefix(message);
      message = StringUtils.surround(message, " \t\r\n", false, true);
      // The change callback is the commit message store, which keeps the message per repository.
      var cmd = this.options.getChangeCallback();
      cmd.onResult(scope, message);
      this.messageSource.activate("message");
    }
  }

  @NotNull
  private CommitSelection5 getCommitMessage(@NotNull BranchNode3 node) {
    // The same call, with true, serves both the enablement check and the copy.
    CommitSelection5 selection = node.getDiff(true);
    return selection;
  }

  @Override
  protected boolean isEnabled(@NotNull CommandAwareComponent context) {
    // The context must be a BranchNode3; any other type fails the cast.
    return this.isApplicable((BranchNode3)context);
  }

  @Override
  protected void perform(@NotNull Object context) {
    this.applyMessage((BranchNode3)context);
  }
}
