/*
 * Prepares and opens the Finish Feature dialog in two phases. A submitted task first works against
 * the repository: it loads the Git-Flow configuration, finds the feature's develop branch, checks
 * whether the branch can be rebased and decides whether rebase is preselected. It then returns a
 * second step, run with a shell scope, which builds the optional commit message panel and the
 * dialog. That step attaches a FeatureFinishAction, so confirming the dialog submits the finish.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FeatureFinisher {

  /**
   * One holder is created per finisher and passed to every dialog it opens, so its contents are
   * shared between those dialogs.
   */
  private final ObjectHolder messages;

  final ActionContext2 repoContext;
  private final ActionOptions options;

  public FeatureFinisher(
      @NotNull final ActionContext2 repoContext,
      @NotNull final ActionOptions options
  ) {
    messages = new ObjectHolder();

    this.repoContext = repoContext;
    this.options = options;
  }

  public void finishFeature(
      @NotNull final RepositoryInfo repository,
      final CommitRef3 branch,
      @Nullable final CommitRef3 base,
      @Nullable final String name
  ) {
    repoContext.getCommandContext().submit(
        (context, progressOccupation, cancellationQuery, dialogScope) -> {
            try (final RepositoryClient clientEnvironment = context.createClientEnvironment(repository)) {
                final Repository6 repo = clientEnvironment.openRepository();

                final GitFlowConfig flowConfig = GitFlowConfig.requireFrom(repo);
                final GitConfig gitConfig = GitConfig.forRepository(repo);
                final CommitRef3 developBranch = flowConfig.getBaseBranch(branch, false);
                // A null develop branch stops the finish with a GitException whose text suggests
                // the branch may no longer be a feature.
                if (developBranch == null) {
                  throw new GitException(
                      "Could not determine Git-Flow configuration for '" + branch.getName() + "'",
                      "Is the branch still a feature? Did the Git-Flow configuration change just by now?");
                }

                final String forkPointText = RebaseHelper.checkRebasable(
                    branch, developBranch, clientEnvironment, options.getPolicy(), repoContext.getChangeFilter(), cancellationQuery);
                // Rebase is preselected only when the mode for branch and base is REBASE and
                // gitflow feature.finish no-ff is not true; for example, mode REBASE with no-ff
                // true gives false, and no-ff defaults to false when unset.
                final boolean rebase = gitConfig.getRebaseMode(branch, base) == IntegrationType.REBASE &&
                    !gitConfig.getEffectiveConfig().getBoolean("gitflow", "feature.finish", "no-ff", false);

                return (final ShellScope scope) -> {
                  final CommitMessagePanel panel;
                  // Without custom branch support no commit message panel is created, and the
                  // dialog receives null.
                  if (GitFlowFacade.supportsCustomBranches()) {
                    panel = CommitMessagePanel.create(
                        null,
                        repository,
                        new LogMessageSelector(repository, repoContext.getCacheProvider(), options),
                        options,
                        scope);
                  } else {
                    panel = null;
                  }

                  // Whether the Git-Flow base branches exist on the remote is checked on the UI
                  // thread before the dialog opens; only then the dialog offers fetching and pushing.
                  final boolean isGitFlowConfigSaved = GitFlowConfig.hasBranchesIn(flowConfig, repository.getGitRepo());
                  final FeatureFinishDialog dialog = new FeatureFinishDialog(
                      branch,
                      messages,
                      isGitFlowConfigSaved,
                      forkPointText,
                      rebase,
                      name,
                      flowConfig,
                      panel,
                          options.getPreferences(), options.getEditorPair().getFirst(),
                      scope);
                  dialog.setCallback(new FeatureFinishAction(this, dialog, repository, flowConfig, branch));
                };
            }
        });
  }
}
