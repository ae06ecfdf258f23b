/*
 * Plugs GitLab merge requests into the generic review framework: canHandle accepts a repository
 * when GitLabAction reports GitLab as available for it, and createSynchronizer returns a
 * GitLabMergeRequestRefresher that loads the requests and publishes them through the given marker
 * manager.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class GitLabMergeRequestProvider extends ReviewProvider {
  public GitLabMergeRequestProvider(@NotNull final ServiceLocator config) {
    super(config);
  }

  @Override
  public ChangeGroup getSnapshot() {
    return GitLabTerms.GITLAB;
  }

  @Override
  public @NotNull ProviderOperation createSynchronizer(@NotNull final SourceSelection repository,
                                                       final boolean complain,
                                                       final Set ignored,
                                                       final RepositoryClientFactory source,
                                                       final IncomingMarkerManager callback,
                                                       final ServiceLocator config,
                                                       final ShellScope monitor) {
    // The complain flag becomes the refresher's interactive flag, which also decides whether
    // refresh errors are shown in dialogs.
    return new GitLabMergeRequestRefresher(repository, callback, complain, ignored, config, monitor);
  }

  @Override
  public boolean canHandle(@NotNull final SourceSelection source, @NotNull final ServiceLocator config) {
    return GitLabAction.isAvailable(source, config);
  }

  @Override
  public ImageSet getMode() {
    return GitLabProvider.info;
  }
}
