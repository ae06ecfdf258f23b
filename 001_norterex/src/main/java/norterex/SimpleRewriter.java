package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Simple {@link ParentRewriter} using a fixed {@link AncestorProcessor}.
 */
class SimpleRewriter implements ParentRewriter {
  /**
   * Shared by every commit; the same instance comes back from processorFor whatever the ID.
   */
  final AncestorProcessor processor;

  /**
   * Creates a {@link SimpleRewriter} that always returns {@code processor}.
   *
   * @param context the {@link RewriteContext} (not used)
   * @param processor the {@link AncestorProcessor} to use for every commit
   */
  SimpleRewriter(RewriteContext context, AncestorProcessor processor) {
    this.processor = processor;
  }

  @Override
  public AncestorProcessor processorFor(@NotNull Sha1Digest id) {
    return processor;
  }

  /**
   * Does nothing, so parents returned by the processor are taken as final with no later fix-up.
   */
  @Override
  public void rewrite(@NotNull CommitNode commit) {
    // nothing to do
  }
}
