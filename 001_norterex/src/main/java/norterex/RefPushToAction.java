/*
 * Opens a push-to flow for the selected ref when it is a branch or a tag. getHead does the kind
 * test and returns the ref or null, so enabling and running share one rule. run passes the ref
 * with the stored settings factory and settings to PushToAction.applyChange.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RefPushToAction extends RefOperationAction {
  /**
   * Settings factory handed to every push. The constructor rejects null.
   */
  private final RepositorySettingsFactory config;
  private final GitSettings head;

  public RefPushToAction(@NotNull RevisionViewModel viewModel, @NotNull RepositorySettingsFactory config, @NotNull GitSettings head) {
    super(viewModel);
    if (viewModel == null) {
      argumentNotNull(0);
    }
    if (config == null) {
      argumentNotNull(1);
    }
    if (head == null) {
      argumentNotNull(2);
    }
    this.config = config;
    this.head = head;
  }

  @Override
  protected boolean isEnabled(@NotNull BranchState branchState) {
    if (branchState == null) {
      argumentNotNull(3);
    }
    // Enabled exactly when getHead finds a branch or tag.
    return getHead(branchState) != null;
  }

  @Override
  protected void run(@NotNull BranchState branchState, @NotNull RepositoryInfo repository, @NotNull RepoContext repoContext, @NotNull ActionContext context) {
    if (branchState == null) {
      argumentNotNull(4);
    }
    if (repository == null) {
      argumentNotNull(5);
    }
    if (repoContext == null) {
      argumentNotNull(6);
    }
    if (context == null) {
      argumentNotNull(7);
    }

    // Enabling already ensured a branch or tag, and requireNotNull guards that rule when run is
    // called directly.
    PushToAction.applyChange(Assertions.requireNotNull(getHead(branchState)), repository, context, config, head);
  }

  @Nullable
  private static CommitRef3 getHead(@NotNull BranchState branchState) {
    if (branchState == null) {
      argumentNotNull(8);
    }
    CommitRef3 ref = branchState.getBranch();

    // Example: a tag ref is returned as is, while a ref that is neither branch nor tag gives null.
    return (ref.isBranch() || ref.isTag()) ? ref : null;
  }

  private static void argumentNotNull(int i) {
    // Indices 1 and 5 report "1", 2 and 6 report "2", and 7 reports "3". Indices 0, 3, 4 and 8
    // report "0".
    String message = String.format("Argument %s for @NotNull parameter must not be null", new Object[]{i != 1 && i != 5 ? (i != 2 && i != 6 ? (i != 7 ? "0" : "3") : "2") : "1"});
    throw new IllegalArgumentException(message);
  }
}
