/*
 * Refresh command that builds a new environment provider for each job or task from the shared
 * client environment factory and the panel's current shell scope. Jobs always get a provider with
 * the flag set to false. Tasks get true only when their handler is a PlainOperation. All other
 * constructor arguments pass straight to the refresh command base.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class ContentPresenterFactory extends AbstractRefreshCommand {
  @NotNull
  private final ClientEnvironmentFactory factory;
  final WorkTreeFrame panel;

  ContentPresenterFactory(WorkTreeFrame panel, OutputPane output, EdtExecutor ui, RepositoryItemsListener changeHandler, TaskQueue commandQueue, ClientEnvironmentFactory factory, RepoLookup range, RefreshManager contentValidator, UsageTimestamps localLocationHistoryService) {
    super(output, ui, changeHandler, commandQueue, range, contentValidator);
    this.panel = panel;
    this.factory = factory;
  }

  @Override
  protected RepositoryClientFactory createJob(ConfigTask configJob) {
    return new DelegatingEnvironmentProvider(factory, false, panel.getShellScope());
  }

  @Override
  protected RepositoryClientFactory createTask(CommandHandler commandHandler) {
    // The flag follows the handler's runtime type, so a subclass of PlainOperation also gets true.
    return new DelegatingEnvironmentProvider(factory, commandHandler instanceof PlainOperation, panel.getShellScope());
  }
}
