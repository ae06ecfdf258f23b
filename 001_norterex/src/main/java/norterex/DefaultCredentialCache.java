/*
 * In-memory cache keyed by repository id: a multimap of URLs, one generated credential per
 * repository and a set of pending ids. Only the pending methods synchronize on this instance.
 */
package norterex;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DefaultCredentialCache implements CredentialProviderCache {

  private static final Logger2 LOG = Log.getLogger("norterex.transport.http");

  private final MultiMap<Long, String> urlStore = MultiMap.newSetMultimap();
  private final Map<Long, GeneratedCredentials> generatedById = new HashMap<Long, GeneratedCredentials>();
  private final Set<Long> pendingIds = new HashSet<Long>();

  @Override
  public synchronized void addPending(long repositoryId) {
    pendingIds.add(repositoryId);
  }

  @Override
  public synchronized boolean removePending(long repositoryId) {
    return pendingIds.remove(repositoryId);
  }

  @Override
  public void storeUrl(long repositoryId, @NotNull String url) {
    urlStore.put(repositoryId, url);
  }

  @Override
  @NotNull
  public Set<String> getUrls(long repositoryId) {
    final Set<String> result = urlStore.get(repositoryId);
    return result;
  }

  @Override
  public void storeGenerated(long repositoryId, @NotNull GeneratedCredentials generated) {
    // A later call for the same repository replaces the earlier credentials.
    generatedById.put(repositoryId, generated);
  }

  @Override
  public void completePending(long repositoryId, @Nullable ResourceUri url, boolean passwordAccepted) throws GitException {
    final GeneratedCredentials generated;
    // Removed before the checks, so the credentials are dropped even when no URL is given and
    // complete is never called for them.
    generated = generatedById.remove(repositoryId);
    if (generated == null) {
      return;
    }
    if (url == null) {
      LOG.warn("Cached auto-generate credentials found, but there is no URL.");
      return;
    }
    // Reached at most once per stored credentials, since their entry is already gone.
    generated.complete(url, passwordAccepted);
  }
}
