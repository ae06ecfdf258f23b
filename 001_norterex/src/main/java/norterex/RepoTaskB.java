/*
 * A RepoTask subtype whose constructor takes an owner reporter and passes the remaining arguments
 * unchanged to the base constructor.
 */
package norterex;

import java.nio.file.Path;

class RepoTaskB extends RepoTask {
  RepoTaskB(RepositoryProblemReporter owner, FsPath fsPath, String name, boolean enabled, int count, CommandContext config, RepositoryPathFormatter fileSystem, Path path, RepositoryClientFactory environment) {
    super(fsPath, name, enabled, count, config, fileSystem, path, environment);
  }
}
