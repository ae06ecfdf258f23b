/*
 * Defines a branch-view action that pushes commits up to the controller's primary diff. All the
 * work goes to a PushUpToHandler built once from the network provider, context and options. The
 * handler decides whether the action is enabled for the current primary diff and performs the
 * push.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RepositoryPushCommitsAction extends AbstractRepositoryItem {
  private final PushUpToHandler handler;

  public RepositoryPushCommitsAction(@NotNull NetProvider netProvider, @NotNull BranchNode3 controller, @NotNull ActionContext2 context, @NotNull ActionOptions options) {
    super(controller, context, options);

    if (netProvider == null) {
      failNotNull(0);
    }

    if (controller == null) {
      failNotNull(1);
    }

    if (context == null) {
      failNotNull(2);
    }

    if (options == null) {
      failNotNull(3);
    }

    // Created after the super call and before initialize(), and shared by the enable check and the
    // run.
    this.handler = new PushUpToHandler(netProvider, context, options);

    initialize();
  }

  protected boolean hasSelection(@NotNull BranchNode3 key) {
    if (key == null) {
      failNotNull(4);
    }

    return this.handler.isApplicable(key.getPrimaryDiff());
  }

  protected void runAction(@NotNull BranchNode3 controller) {
    if (controller == null) {
      failNotNull(5);
    }

    this.handler.pushUpTo(controller.getPrimaryDiff());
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
   * Always throws IllegalArgumentException; indexes 1 to 3 name their argument, and any other
   * index reports argument 0.
   */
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
