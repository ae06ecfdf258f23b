package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Starts configuring Git-Flow for a repository: when Git-Flow is configured already, the user first
 * chooses between changing and switching it off; otherwise the configuration dialog opens with the
 * defaults.
 */
final class GitFlowConfigureStarter {
  final GitFlowConfigureAction owner;
  final RepositoryInfo repository;
  final ActionContext2 context;

  GitFlowConfigureStarter(@NotNull GitFlowConfigureAction owner, @NotNull RepositoryInfo repository, @NotNull ActionContext2 context) {
    this.owner = owner;
    this.repository = repository;
    this.context = context;
  }

  void start() {
    final GitFlowConfig flowConfig = repository.getFlowConfig();
    if (flowConfig != null) {
      owner.confirmChange(repository, flowConfig);
    } else {
      owner.openConfigurator(repository, GitFlowConfig.DEFAULT);
    }
  }
}
