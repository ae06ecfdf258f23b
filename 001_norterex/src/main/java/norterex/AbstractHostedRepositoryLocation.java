/*
 * Describes where a hosted repository lives and which branch it tracks, and finds the matching
 * configured remote. findRepository asks CloneUrls for candidate remote sites and keeps the first
 * remote whose fetch URL passes RepositoryMatches and has the same normalized repository name.
 * findRefFor turns the stored branch into that remote's tracking ref. Equality and hashing combine
 * the subclass-supplied repository id with the clone URLs and both refs.
 */
package norterex;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractHostedRepositoryLocation {
  private final CloneUrls url;
  
  private final CommitRef3 refWithFallback;
  
  private final CommitRef3 fetchRef;
  
  @Nullable
  protected abstract RepositoryId getRepositoryId();
  
  @Nullable
  public static Remote findRepository(@NotNull AbstractHostedRepositoryLocation location, @NotNull RemoteConfig remoteConfig) {
    // Without clone URLs there is nothing to match, so null is returned before any remote is
    // examined.
    CloneUrls locUrl = location.url;
    if (locUrl == null)
      return null; 
    List<Pair<Remote, ResourceUri>> sites = CloneUrls.matchSites(locUrl, remoteConfig);
    for (Pair<Remote, ResourceUri> entry : sites) {
      Remote remote = entry.first;
      ResourceUri remoteUrl = remote.getFetchUrl();
      ResourceUri locationUrl = entry.second;
      // A remote needs a fetch URL, a host-level match and equal normalized names, in that order.
      // Otherwise the loop moves on, and the first remote that passes wins.
      if (remoteUrl != null)
        if (RepositoryMatches.sameRepository(remoteUrl, locationUrl, true))
          if (Objects.equals(normalizeRepoName(remoteUrl), normalizeRepoName(locationUrl)))
            return remote;  
    } 
    return null;
  }
  
  @Nullable
  public static CommitRef3 findRefFor(@NotNull AbstractHostedRepositoryLocation loc, @NotNull RemoteConfig remoteConfig) {
    Remote remote = findRepository(loc, remoteConfig);
    if (remote == null)
      return null; 
    // Needs a matching remote first. The branch ref is then mapped to that remote's
    // remote-tracking ref.
    return CommitRef3.remoteTrackingRef(remote, loc.getRef());
  }
  
  protected AbstractHostedRepositoryLocation(@Nullable CloneUrls url, @NotNull CommitRef3 ref, @Nullable CommitRef3 fetchRef) {
    // Only branch refs are accepted, and the failure message is the ref's own text.
    Assertions.assertTrue(ref.isBranch(), String.valueOf(ref));
    this.url = url;
    this.refWithFallback = ref;
    this.fetchRef = fetchRef;
  }
  
  @Override
  public String toString() {
    return getRepositoryId() + " (url=" + this.url + ";ref=" + this.refWithFallback + ";fetchRef=" + this.fetchRef + ")";
  }
  
  @Override
  public int hashCode() {
    // Null URL and fetch ref add 0 to the XOR, so locations that differ only by one of these being
    // null share a hash.
    return Objects.hash(getRepositoryId()) ^ ((this.url != null) ? this.url
      .hashCode() : 0) ^ this.refWithFallback
      .hashCode() ^ ((this.fetchRef != null) ? this.fetchRef
      .hashCode() : 0);
  }
  
  @Override
  public boolean equals(Object obj) {
    // Requires the exact same runtime class, so two different subclasses are never equal even with
    // equal fields.
    if (obj == null || obj.getClass() != getClass())
      return false; 
    AbstractHostedRepositoryLocation rhs = (AbstractHostedRepositoryLocation)obj;
    return (Objects.equals(getRepositoryId(), rhs.getRepositoryId()) && Objects.equals(this.url, rhs.url) && 
      Objects.equals(this.refWithFallback, rhs.refWithFallback) && 
      Objects.equals(this.fetchRef, rhs.fetchRef));
  }
  
  @Nullable
  public final CloneUrls getUrl() {
    return this.url;
  }
  
  @NotNull
  public final CommitRef3 getRef() {
    return this.refWithFallback;
  }
  
  @Nullable
  public final CommitRef3 getFetchRef() {
    return this.fetchRef;
  }
  
  // lower-cased last two path segments without a trailing ".git"
  @NotNull
  private static String normalizeRepoName(@NotNull ResourceUri url) {
    // Example: "/a/Org/Repo.git" becomes "a/org/repo.git". The slash at index 5 and the one before
    // it at index 1 leave "org/repo.git", and stripping the suffix gives "org/repo".
    String path = url.getPath(false).toLowerCase();
    if (path.startsWith("/"))
      path = path.substring(1); 
    // Despite its name this is the last slash. The nested lookup finds the one before it, and a
    // path with a single slash stays whole.
    int firstSlash = path.lastIndexOf("/");
    if (firstSlash >= 0) {
      int nextSlash = path.lastIndexOf("/", firstSlash - 1);
      if (nextSlash >= 0)
        path = path.substring(nextSlash + 1); 
    } 
    if (path.endsWith(".git"))
      path = path.substring(0, path.length() - 4); 
    return path;
  }
}
