package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Facade of <tt>GitFlowOperations</tt>,
 * which changes its implementation depending on whether a
 * externally used Git-Flow is enabled or not.
 */
public class GitFlowFacade {

  private final GitFlowConfig config;
  private final GitFlowService callbacks;

  public static void execute(boolean doFinish, @NotNull RepositoryClient repository,
                             @NotNull OutputListener listener) throws GitException {
    // Without a .gitflow file nothing is run.
    GitFlowConfig config = GitFlowConfig.readGitFlowFile(repository.openRepository());
    if (config == null)
      return;

    // This path uses the implementation chosen by the external Git-Flow setting.
    new GitFlowFacade(config, repository).createOperations().run(doFinish, listener);
  }

  public static boolean supportsCustomBranches() {
    return !usesExternalGitFlow();
  }

  public static boolean supportsCustomPrefixes() {
    return !usesExternalGitFlow();
  }

  /**
   * Returns a warning when the user wants to customize the tag name.
   * <code>null</code> when tag names can be customized.
   */
  @Nullable
  public static String getTagCustomizationWarning() {
    if (usesExternalGitFlow())
      return "Customizing tag names is not supported because in the Preferences, section 'Git Executable' the system Git-Flow is configured.";

    return null;
  }

  public static boolean supportsCustomTags() {
    return !usesExternalGitFlow();
  }

  /**
   * Custom branches, prefixes, tags and base branches are supported only by the built-in
   * implementation.
   */
  public static boolean supportsBaseBranches() {
    return !usesExternalGitFlow();
  }

  private final RepositoryClient repository;

  public GitFlowFacade(@NotNull GitFlowConfig config, @NotNull RepositoryClient repository) {
    this.config = config;
    this.callbacks = new RepositoryDelegate(repository);
    this.repository = repository;
  }

  public FlowOperations createOperations() {
    // Chooses the command-line Git-Flow when an external one is enabled, otherwise the built-in
    // implementation; the flag is read at each call.
    if (usesExternalGitFlow()) {
      return new GitFlowCli(
          config,
          repository,
          callbacks);
    } else {
      return new GitFlowOperations(
          config,
          callbacks);
    }
  }

  private static boolean usesExternalGitFlow() {
    return GitFlowConfig.getExternalGitFlow();
  }
}
