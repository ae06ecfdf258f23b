/*
 * Remembers the last repository directory and a short list of recently cloned URLs. The
 * constructor runs recentUrls.migrate with both preference nodes and drops the
 * lastClonedRepositoryPath key.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RecentRepositories implements LastDirectoryStore {
  private final RecentList recentUrls = new RecentList();
  private final Preferences repositorySettings;
  private final PrefsNode store;

  public RecentRepositories(Preferences repositories, PrefsNode others) {
    this.repositorySettings = repositories;
    this.store = others;
    recentUrls.migrate("lastClonedUrls", repositories, others);
    repositories.remove("lastClonedRepositoryPath");
  }

  @Override
  @Nullable
  public Path getLastDirectory() {
    final String pathRaw = this.repositorySettings.getString("lastRepositoryPath", null);
    // An absent key gives null, and so does a stored string that PathUtils.toPathOrNull turns into
    // null.
    return pathRaw != null ? PathUtils.toPathOrNull(pathRaw) : null;
  }

  @Override
  public void setLastDirectory(@NotNull Path path) {
    // The path is stored in absolute form, so reading it back does not depend on the working
    // directory.
    this.repositorySettings.putString("lastRepositoryPath", PathUtils.getAbsolutePath(path));
  }

  public List getLastClonedUrls() {
    return this.recentUrls.getEntries();
  }

  public void addLastClonedUrl(@NotNull String url) {
    // Each change to the list is followed by removeFromStore with the same key on the store node.
    this.recentUrls.addRecent(url, 10);
    this.recentUrls.removeFromStore("lastClonedUrls", this.store);
  }

  public void removeLastClonedUrl(@NotNull String url) {
    this.recentUrls.remove(url);
    this.recentUrls.removeFromStore("lastClonedUrls", this.store);
  }
}
