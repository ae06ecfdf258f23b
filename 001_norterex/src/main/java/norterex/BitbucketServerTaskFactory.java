/*
 * Connects Bitbucket Server to the review provider framework by returning its terms and
 * descriptor, reporting whether a source is configured, and creating a
 * BitbucketServerProjectRefresh as synchroniser.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class BitbucketServerTaskFactory extends ReviewProvider {
  public BitbucketServerTaskFactory(@NotNull ServiceLocator ps) {
    super(ps);
  }

  @Override
  public ChangeGroup getSnapshot() {
    return PullRequestTerms.terms;
  }

  @Override
  public ImageSet getMode() {
    return BitbucketServerProvider.DESCRIPTOR;
  }

  @Override
  @NotNull
  public ProviderOperation createSynchronizer(
    @NotNull SourceSelection source,
    boolean manual,
    Set repositories,
    RepositoryClientFactory clientScope,
    IncomingMarkerManager manager,
    ServiceLocator ps,
    ShellScope window) {
    // The manual flag becomes fullRefresh, which also decides whether not-configured and failure
    // dialogs are shown.
    return new BitbucketServerProjectRefresh(source, manager, manual, repositories, ps, window);
  }

  @Override
  public boolean canHandle(@NotNull SourceSelection source, @NotNull ServiceLocator repositoryStore) {
    // Delegates to StashActionBase.isConfigured for the given source and store.
    return StashActionBase.isConfigured(source, repositoryStore);
  }
}
