/*
 * Opens a repository for the frame through the opener, passing the path selected in the list model
 * when that model is enabled.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public final class AddRepositoryAction extends Action {
  private final RepositoryFrame commit;
  private final RepositoryOpener opener;
  private final RepoListSelectionModel pathSource;

  public AddRepositoryAction(
      @NotNull
      RepositoryFrame commit,
      @NotNull
      RepositoryOpener opener, @NotNull RepoListSelectionModel pathSource
  ) {
    this.commit = commit;
    this.opener = opener;
    this.pathSource = pathSource;
  }

  @Override
  protected void execute() {
    // A disabled selection model gives a null path, so the opener gets null instead of the list's
    // selection.
    Path path = this.pathSource.isEnabled() ? this.pathSource.getSelectedPath() : null;
    this.opener.openFor(this.commit, path);
  }
}
