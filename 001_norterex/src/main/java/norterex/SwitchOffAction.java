/*
 * Listener with two outcomes for a repository's Git-Flow setup: resetCache reopens the
 * configurator with the captured configuration, while onCancel submits a SwitchOffTask named
 * Switch Off Git-Flow.
 */
package norterex;

class SwitchOffAction extends AbstractOptionListener {

  /*wtf:closure*/ final RepositoryInfo repository;
  /*wtf:closure*/ final GitFlowConfig flowConfig;

  /*wtf:parent*/ final GitFlowConfigureAction owner;

  SwitchOffAction(
      final GitFlowConfigureAction owner,
      final RepositoryInfo repository,
      final GitFlowConfig flowConfig
  ) {
    this.owner = owner;
    this.repository = repository;
    this.flowConfig = flowConfig;
  }

  @Override
  protected void resetCache() {
    owner.openConfigurator(repository, flowConfig);
  }

  @Override
  protected void onCancel() {
    // The task reads the configuration back through this object as its owner.
    owner.context.getCommandContext().submit(
        new SwitchOffTask(this, repository),
        new OperationName("Switch Off Git-Flow"));
  }
}
