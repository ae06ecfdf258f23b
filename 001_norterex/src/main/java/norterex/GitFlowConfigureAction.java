/*
 * Repository action for setting up, changing or switching off the Git-Flow branch naming scheme.
 * It is enabled only when the repository has a branch, and runFor hands the work to a
 * GitFlowConfigureStarter that is given this action.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class GitFlowConfigureAction
    extends RepositoryActionBase {

  public GitFlowConfigureAction(ActionContext2 context, ActionOptions options) {
    super(context, options);
  }

  @Override
  public boolean isEnabledFor(@NotNull RepositoryActionContext context) {
    return hasBranch(context.getRepository());
  }

  @Override
  public void runFor(@NotNull RepositoryActionContext context) {
    new GitFlowConfigureStarter(this, context.getRepository(), repositoryModel).start();
  }

  void confirmChange(RepositoryInfo repository, GitFlowConfig flowConfig) {
    // Offers the choice between changing and switching off an existing configuration;
    // SwitchOffAction receives the repository and its current config.
    new AffirmationDialog(
        "sgFlowConfigureChangeOrSwitchOff", "Configure Git-Flow",
        "Do you want to change or switch-off the Git-Flow configuration?",
        "Git-Flow is already configured for this repository. You may change the Git-Flow configuration or switch-off the Git-Flow features. In both cases, the file ~/.git/config will be modified accordingly.",
        "Change Configuration", "Switch-Off Git-Flow", true, false, repositoryModel.getShellScope()
    )
        .show(new SwitchOffAction(this, repository, flowConfig));
  }

  final void openConfigurator(RepositoryInfo repository, GitFlowConfig flowConfig) {
    // Each remote's ref name is collected, so the dialog's remote choices match the repository's
    // remotes.
    List remotes = new ArrayList();
    for (Remote remote : repository.getGitRepo().getRemotes()) {
      remotes.add(remote.asRefName());
    }

    GitFlowConfigureDialog dialog = new GitFlowConfigureDialog(flowConfig, remotes, repositorySettings.getEditorPair()
        .getFirst(), repositoryModel.getShellScope());
    // ConfigureGitFlowAction is given the dialog so it can read the config the user entered.
    dialog.show(new ConfigureGitFlowAction(this, dialog, repository));
  }

}
