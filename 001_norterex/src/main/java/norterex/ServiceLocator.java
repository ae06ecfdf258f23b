/*
 * Interface giving access to an executor and a set of shared services. Each getter is declared
 * never to return null, and each name is paired with its own service type.
 */
package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

public interface ServiceLocator {
  @NotNull
  Executor getExecutor();
  
  @NotNull
  ProxySettings getCommandQueue();
  
  @NotNull
  DateFormatProvider getRepositoryManager();
  
  @NotNull
  ClientEnvironmentFactory getBranchManager();
  
  @NotNull
  UiState getTagManager();
  
  @NotNull
  HasLicenseType getStatusCache();
  
  @NotNull
  GraphSettings getTreeModel();
  
  @NotNull
  GlobalStashSettingsProvider getHistoryProvider();
  
  @NotNull
  FingerprintStore getOAuthProvider();
  
  @NotNull
  HostingProviders getSettingsStore();
  
  @NotNull
  UsageStats getNotifier();
}
