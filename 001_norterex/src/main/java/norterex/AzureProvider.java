/*
 * Connects Azure DevOps to the review provider framework. It reports the Azure provider and
 * service descriptor, accepts a project only when it has an Azure configuration, and creates an
 * AzureProjectRefresh to synchronize pull requests.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class AzureProvider extends ReviewProvider {
   public AzureProvider(@NotNull ServiceLocator services) {
      super(services);
   }

   @Override
   public ChangeGroup getSnapshot() {
      return AzureDevOps.PROVIDER;
   }

   @Override
   public ImageSet getMode() {
      return AzureDevOpsService.DESCRIPTOR;
   }

   @Override
   @NotNull
   public ProviderOperation createSynchronizer(@NotNull SourceSelection project, boolean interactive, Set allowedBranches, RepositoryClientFactory environmentFactory, IncomingMarkerManager listener, ServiceLocator services, ShellScope context) {
      // allowedBranches becomes the refresh's repository filter; environmentFactory is not passed
      // on.
      return new AzureProjectRefresh(project, listener, interactive, allowedBranches, services, context);
   }

   @Override
   public boolean canHandle(@NotNull SourceSelection project, @NotNull ServiceLocator services) {
      return AzureDevOpsTask.isConfigured(project, services);
   }
}
