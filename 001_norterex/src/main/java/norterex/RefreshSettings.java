package norterex;

/**
 * The settings that the refresh of a repository's files is created with; it is handed to each
 * watcher of the repository's roots.
 */
public interface RefreshSettings {
}
