/*
 * Value object used as a dragged ref source by DropMenuBuilder, holding a commit, a ref state and
 * a branch state. of records a concrete commit. ofBranch records no commit and the HEAD state,
 * which sends the source down the checkout path in buildActions and stops buildRefActions from
 * offering an update-ref. Null checks use numbered codes that become IllegalArgumentException, or
 * IllegalStateException for getters.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RefDropAction implements RepoContextSource {
  /**
   * Null only for sources built by ofBranch; getRepository returns it.
   */
  private final Sha1Digest commit;
  private final CommitRef3 target;
  private final BranchState2 branch;

  public static RefDropAction of(@NotNull final Sha1Digest commit, @NotNull final CommitRef3 target, @NotNull final BranchState2 branch) {
    if (commit == null) {
      throwNullValue(0);
    }

    if (target == null) {
      throwNullValue(1);
    }

    if (branch == null) {
      throwNullValue(2);
    }

    return new RefDropAction(commit, target, branch);
  }

  /**
   * HEAD with no commit; DropMenuBuilder.buildActions routes such a source to buildBranchActions.
   */
  public static RefDropAction ofBranch(@NotNull final BranchState2 branch) {
    if (branch == null) {
      throwNullValue(3);
    }

    return new RefDropAction(null, CommitRef3.HEAD, branch);
  }

  private RefDropAction(@Nullable final Sha1Digest commit, @NotNull final CommitRef3 target, @NotNull final BranchState2 branch) {
    if (target == null) {
      throwNullValue(4);
    }

    if (branch == null) {
      throwNullValue(5);
    }

    this.commit = commit;
    this.target = target;
    this.branch = branch;
  }

  @Override
  @Nullable
  public Sha1Digest getRepository() {
    return this.commit;
  }

  @Override
  @NotNull
  public CommitRef3 getState() {
    final CommitRef3 target = this.target;
    if (target == null) {
      throwNullValue(6);
    }

    return target;
  }

  @Override
  @NotNull
  public BranchState2 getBranchState() {
    final BranchState2 branch = this.branch;
    if (branch == null) {
      throwNullValue(7);
    }

    return branch;
  }

  /**
   * Codes 0 to 2 come from of, 3 from ofBranch, and 4 and 5 from the constructor. For example, 5
   * (null branch) gives 'Argument 2'. Codes 6 and 7 guard getter results.
   */
  private static void throwNullValue(final int parameterNumber) {
    Object[] arguments;
    String message;
    RuntimeException exception;
    switch (parameterNumber) {
      case 6:
      case 7:
        arguments = new Object[0];
        message = String.format("@NotNull method must not return null", arguments);
        exception = new IllegalStateException(message);
        break;
      default:
        switch (parameterNumber) {
          case 1:
          case 4:
            arguments = new Object[]{"1"};
            break;
          case 2:
          case 5:
            arguments = new Object[]{"2"};
            break;
          default:
            arguments = new Object[]{"0"};
        }

        message = String.format("Argument %s for @NotNull parameter must not be null", arguments);
        exception = new IllegalArgumentException(message);
    }

    throw exception;
  }
}
