/*
 * History-rewrite action titled with the split-commit label. The constructor builds a
 * SplitCommitPrompt from the context, options and a journal key. matchesCommit and applyToCommit
 * pass the selection on to that prompt's hasSelection and confirmSplit. Each @NotNull argument is
 * also checked by hand, and failNotNull throws IllegalArgumentException for a null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Delegates selection matching and split confirmation to a SplitCommitPrompt journal.
 */
public final class SplitCommitAction extends AbstractHistoryRewriteAction {
  private final SplitCommitPrompt journal;

  public SplitCommitAction(@NotNull BranchNode3 controller, @NotNull ActionContext2 context, @NotNull ActionOptions options, @NotNull RewriteCallback config) {
    super(RebaseStrings.getSplitCommitTitle(), controller, context, options);

    // These checks come after super, because the super call must be the first statement, so super
    // has already received the arguments.
    if (controller == null) {
      failNotNull(0);
    }

    if (context == null) {
      failNotNull(1);
    }

    if (options == null) {
      failNotNull(2);
    }

    if (config == null) {
      failNotNull(3);
    }

    this.journal = new SplitCommitPrompt(context, options, "action.splitCommit.journal");
  }

  @Override
  protected boolean matchesCommit(@NotNull CommitSelection5 selection) {
    if (selection == null) {
      failNotNull(4);
    }

    return this.journal.hasSelection(selection);
  }

  @Override
  protected void applyToCommit(@NotNull CommitSelection5 selection) {
    if (selection == null) {
      failNotNull(5);
    }

    this.journal.confirmSplit(selection);
  }

  private static void failNotNull(int i) {
    String formatted;

    Object[] args = new Object[1];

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

      default:
        args[0] = "0";
    }

    formatted = String.format("Argument %s for @NotNull parameter must not be null", args);

    throw new IllegalArgumentException(formatted);
  }
}
