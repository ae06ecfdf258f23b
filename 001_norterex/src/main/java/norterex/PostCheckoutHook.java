package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Callback invoked after a checkout, optionally returning a follow-up command.
 */
public interface PostCheckoutHook
{
  /**
   * Receives the checkout target. A non-null result is returned as the task's follow-up command.
   */
  @Nullable
  EdtTask postCheckout (NamedRef2 commitId, RepositoryClient repositoryOptions) throws GitException;
}
