/*
 * Background task that looks for a parent repository URL to suggest as an upstream remote. It
 * returns an EdtTask that calls PushTargetService.doPush with that suggestion or with null. The
 * lookup asks the configured stores of each available hosting provider in turn and returns the
 * first parent URL found.
 */
package norterex;

import java.io.IOException;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class UpstreamUrlResolver implements ConfigTask {
  final RepositoryInfo branch;
  final HostingProviders params;
  final PushTargetService service;

  UpstreamUrlResolver(PushTargetService service, RepositoryInfo branch, HostingProviders params) {
    this.service = service;
    this.branch = branch;
    this.params = params;
  }

  @Override
  public EdtTask run(@NotNull RepositoryClientFactory factory, @NotNull ProgressSink progress, @NotNull Flag flag, @NotNull ShellScope shellScope) throws SourceException, RepositoryException, GitStateException {
    // The lookup runs in this task; the returned EdtTask only opens the dialog with the result.
    Pair pair = this.findUpstream(factory, shellScope);
    RepositoryInfo repo = this.branch;
    return (handle) -> {
      this.service.doPush(repo, (EdtTask)null, pair);
    };
  }

  @Nullable
  private Pair findUpstream(@NotNull RepositoryClientFactory factory, @NotNull ShellScope shellScope) throws SourceException, RepositoryException, GitStateException {
    RemoteConfig remoteConfig;
    // The client is closed once the remote configuration is loaded; the provider queries below run
    // without it.
    try (RepositoryClient client = factory.createClientEnvironment(this.branch)) {
      remoteConfig = RemoteConfig.load(client.openRepository());
    }

    Remote remote = (Remote)CollectionUtils.getSingleOrNull(remoteConfig.getRemotes());
    // A null remote, or one whose text is "upstream", gets no suggestion.
    if (remote != null && !remote.toText().equals("upstream")) {
      ResourceUri fetchUrl = remote.getFetchUrl();
      if (fetchUrl == null)
        return null;

      for (HostingProvider provider : HostingProviders.getAvailableProviders()) {
        for (ProviderStore store : this.params.findProviders(provider.getName())) {
          ParentUrlResolver resolver = provider.createEditorPanel(this.params.getPasswordStore(), store, this.params);
          if (resolver != null) {
            try {
              if (false) throw (JsonCancelledException) null;
              ResourceUri parentUrl = resolver.getParentUrl(fetchUrl, shellScope).getUrl();
              if (parentUrl != null) {
                // The suggestion pairs the parent URL with the remote name "upstream", the shape
                // that doPush passes to the dialog.
                return new Pair(parentUrl.toString(), "upstream");
              }
            } catch (IOException | GitException | JsonCancelledException e) {
              PushTargetService.LOG.warn("failed to read upstream for " + fetchUrl, e);
              // A failing store is logged and ends the search only for its provider; the next
              // provider is still tried.
              break;
            }
          }
        }
      }

      return null;
    } else {
      return null;
    }
  }
}
