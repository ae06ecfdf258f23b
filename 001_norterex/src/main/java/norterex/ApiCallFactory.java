/*
 * Builds the task that posts text for a repository to a hosting service, given the selection and a
 * service locator.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ApiCallFactory
{
   @NotNull
   HostingRepositoryTask createApiCall(
           RepositoryId rid,
           @NotNull String text,
           @NotNull SourceSelection repository,
           @NotNull ServiceLocator context);
}
