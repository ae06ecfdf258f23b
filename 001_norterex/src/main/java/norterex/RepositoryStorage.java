/*
 * Configuration store for per-repository settings, kept in repositories.yml inside the given
 * config directory. The constructor attaches the defaults owner and fetches or creates the
 * gitRootSettingsSet and pushMultiRoot child nodes, wrapping them in typed accessors. It then
 * drops the structure and recentlyUsed entries. removeObsoleteRoots prunes stored root settings
 * that lie outside every repository the locator knows.
 */
package norterex;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

public final class RepositoryStorage extends ConfigStore {

  private static final Logger2 log = Log.getLogger("norterex.preferences");

  private final RepositorySettingsRegistry gitRootSettings;
  private final PushSettings pushMultiRootSettings;

  public static RepositoryStorage open(@NotNull Path configDir, SettingsDirtyListener persister,
                                       @NotNull SettingsOwner defaults, @NotNull Set action) {
    return new RepositoryStorage(configDir.resolve("repositories.yml"), persister, action, defaults);
  }

  private RepositoryStorage(Path file, SettingsDirtyListener persister, Set action, SettingsOwner defaults) {
    super(file, persister, "projects.xml", action);
    ConfigUtils.setOwner(root, defaults);
    gitRootSettings = new RepositorySettingsRegistry(root.getOrAddChild("gitRootSettingsSet"));
    pushMultiRootSettings = new PushSettings(root.getOrAddChild("pushMultiRoot"));
    // Removed on every construction, so any stored structure or recentlyUsed entries are
    // discarded.
    root.remove("structure");
    root.remove("recentlyUsed");
  }

  public RepositorySettingsRegistry getDefaultFileName() {
    return gitRootSettings;
  }

  @NotNull
  public PushSettings getPushMultiRootSettings() {
    return pushMultiRootSettings;
  }

  public void removeObsoleteRoots(RepositoryLocator repositoryLocator) {
    final Set<Path> rootPaths = new HashSet<>();
    for (RepositoryListEntry repository : (Set<RepositoryListEntry>) repositoryLocator.getRepositories()) {
      rootPaths.add(repository.getAbsolutePath());
    }
    Predicate<Path> obsolete =
        item -> {
          // A stored root is kept when it, or any ancestor, is a known repository path. Example:
          // with /work/repo known, /work/repo/sub is kept by walking up to /work/repo, while
          // /work/other reaches null, is logged and is removed.
          for (Path path = item; path != null; path = path.getParent()) {
            if (rootPaths.contains(path))
              // -> do not change
            return false;
          }
          log.info("Root considered obsolete: " + item);
          return true;
        };
    gitRootSettings.removeRoots(obsolete);
  }

}
