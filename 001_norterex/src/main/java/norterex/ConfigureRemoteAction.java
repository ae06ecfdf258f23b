/*
 * Repository action that passes the current repository and the hosting provider store to a
 * PushTargetService, which runs the push dialog. The service is built once, in the constructor,
 * from the same environment and options as the action.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ConfigureRemoteAction extends RepositoryActionBase {
  private final HostingProviders providerStore;
  private final PushTargetService remoteTask;

  public ConfigureRemoteAction(@NotNull ActionContext2 environment, @NotNull ActionOptions options, @NotNull HostingProviders providerStore) {
    super(environment, options);
    this.providerStore = providerStore;
    this.remoteTask = new PushTargetService(environment, options);
  }

  @Override
  public boolean isEnabledFor(@NotNull RepositoryActionContext context) {
    // Enabled only when hasBranch accepts the context's repository.
    return RepositoryActionBase.hasBranch(context.getRepository());
  }

  @Override
  public void runFor(@NotNull RepositoryActionContext context) {
    RepositoryInfo repository = Assertions.requireNotNull(context.getRepository());
    this.remoteTask.pushWithDialog(repository, this.providerStore);
  }
}
