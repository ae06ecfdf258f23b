/*
 * Keeps, per repository id, the URLs authenticated against, a pending marker and the latest
 * generated credentials; completePending reports whether those credentials were accepted for a
 * URL.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Cache for values transmitted from and to the credentials provider.
 */
public interface CredentialProviderCache {

  public void storeUrl(long repositoryId, @NotNull String url);

  @NotNull
  public Set<String> getUrls(long repositoryId);

  public void addPending(long repositoryId);

  public boolean removePending(long repositoryId);

  public void storeGenerated(long repositoryId, @NotNull GeneratedCredentials generated);

  public void completePending(long repositoryId, @Nullable ResourceUri url, boolean passwordAccepted) throws GitException;
}
