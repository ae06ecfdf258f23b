/*
 * Opens the garbage collector for the current repository. It is runnable whenever its arguments
 * are non-null, and it tells the collector whether any current refs exist.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class GarbageCollectAction extends AbstractCommitAction {
  public GarbageCollectAction(RevisionViewModel viewModel) {
    super(viewModel);
  }

  @Override
  protected boolean canRun(@NotNull RepoContext repoContext, @NotNull ActionContext context) {
    if (repoContext == null) {
      argumentNotNull(0);
    }
    if (context == null) {
      argumentNotNull(1);
    }

    // No repository condition is checked, so the action can run for any non-null context pair.
    return true;
  }

  @Override
  protected void execute(@NotNull RepoContext repoContext, @NotNull ActionContext context) {
    if (repoContext == null) {
      argumentNotNull(2);
    }
    if (context == null) {
      argumentNotNull(3);
    }
    // True when the context holds at least one current ref. For example, an empty ref collection
    // gives false.
    boolean flag = repoContext.getCurrentRefs().size() > 0;

    GarbageCollectHandler.openGarbageCollector(repoContext.getRepository(), flag, context.getWorkspace(), getErrorHandler());
  }

  private static void argumentNotNull(int i) {
    // Indices 1 and 3 are the second parameter of their methods and report "1". Indices 0 and 2
    // report "0".
    String message = String.format("Argument %s for @NotNull parameter must not be null", new Object[]{i != 1 && i != 3 ? "0" : "1"});
    throw new IllegalArgumentException(message);
  }
}
