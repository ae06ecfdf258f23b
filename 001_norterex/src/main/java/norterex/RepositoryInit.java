/*
 * Runs git init in a given directory and turns a command failure into an exception naming the
 * directory's absolute path.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public final class RepositoryInit extends RepoCommand {
  private final Path repositoryPath;

  public RepositoryInit(@NotNull GitCommandRunner runner, @NotNull Path path) {
    super(path, runner);
    this.repositoryPath = path;
  }


  public void initialize(@NotNull OutputListener outputListener) throws GitException {
    try {
      // Only a DetailedException is converted, and its detail text is not carried into the new
      // exception.
      run(CommandLine.create("init", new String[0]), outputListener);
    } catch (DetailedException e) {
      throw new GitException("Could not initialize Git repository at '" + PathUtils.getAbsolutePath(this.repositoryPath) + "'");
    }
  }
}
