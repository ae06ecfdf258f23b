/*
 * A deferred step that prepares the target branch before the pull request is merged.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

interface IntegrationPlan
{

  public void run(
    @NotNull OutputListener errorOut,
    @NotNull RepositoryClient client, @NotNull Flag cancelFlag)

    throws GitException;
}
