/*
 * Defines an action on the branch view that opens a commit log for the single selected commit.
 * Enabling and running both read the selection through getDiff(true). The action is enabled only
 * when that selection holds exactly one commit. Running it builds a request for that commit's id
 * and passes it to the log window opener, together with the commit's ref at the repository root.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class CommitLogAction extends AbstractRepositoryItem {
  private final LogWindowOpener executor;

  public CommitLogAction(@NotNull BranchNode3 controller, @NotNull ActionContext2 context, @NotNull ActionOptions options, @NotNull LogWindowOpener executor) {
    // Java requires the super call first, so the superclass receives the arguments before these
    // null checks run.
    super(controller, context, options);

    if (controller == null) {
      failNotNull(0);
    }

    if (context == null) {
      failNotNull(1);
    }

    if (options == null) {
      failNotNull(2);
    }

    if (executor == null) {
      failNotNull(3);
    }

    this.executor = executor;

    // initialize() is called last, once executor has been assigned.
    initialize();
  }

  protected boolean hasSelection(@NotNull BranchNode3 key) {
    if (key == null) {
      failNotNull(4);
    }

    // getSelectedCommit() is non-null only when the selection holds exactly one commit, so zero or
    // several selected commits disable the action.
    return getSelection(key).getSelectedCommit() != null;
  }

  protected void runAction(@NotNull BranchNode3 controller) {
    if (controller == null) {
      failNotNull(5);
    }

    GraphCommit commit = Assertions.requireNotNull(getSelection(controller).getSelectedCommit());
    CommitSelection4 selected = controller.createRequest(new DigestLabel(commit.getCommitId()), null);
    // The event carries the commit target's ref and the root path; the command context and EDT
    // executor come from the shared action context.
    this.executor.handle(new ChangedEvent(commit.getTarget().getRef(), FsPath.ROOT), selected, this.context.getCommandContext(), this.context.getEdtExecutor());
  }

  @NotNull
  private CommitSelection5 getSelection(@NotNull BranchNode3 controller) {
    if (controller == null) {
      failNotNull(6);
    }

    CommitSelection5 selection = controller.getDiff(true);
    if (selection == null) {
      failNotNull(7);
    }

    return selection;
  }

  @Override
  protected boolean isEnabled(@NotNull CommandAwareComponent key) {
    return this.hasSelection((BranchNode3) key);
  }

  @Override
  protected void perform(@NotNull Object controller) {
    this.runAction((BranchNode3) controller);
  }

  /**
   * Index 7 reports a null return with IllegalStateException; every other index throws
   * IllegalArgumentException, naming argument 1, 2 or 3 for those indexes and argument 0 for the
   * rest.
   */
  private static void failNotNull(int i) {
    RuntimeException exception;

    switch (i) {
      case 7:
        String message = String.format("@NotNull method must not return null");
        exception = new IllegalStateException(message);
        break;

      default:
        Object[] args;
        switch (i) {
          case 7:
            args = new Object[0];
            break;

          default:
            args = new Object[1];
        }

        switch (i) {
          case 1:
            args[0] = "1";
            break;

          case 2:
            args[0] = "2";
            break;

          case 3:
            args[0] = "3";
            break;

          case 7:
            break;

          default:
            args[0] = "0";
        }

        String formatted = String.format("Argument %s for @NotNull parameter must not be null", args);
        exception = new IllegalArgumentException(formatted);

    }

    throw exception;
  }
}
