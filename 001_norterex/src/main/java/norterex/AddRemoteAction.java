/*
 * Handles the Add Remote choice of the no-remote dialog by passing its repository to the
 * launcher's pushNow.
 */
package norterex;

class AddRemoteAction extends OptionHandler2
{
  final RepositoryInfo repository;
  final PullLauncher launcher;

  AddRemoteAction(PullLauncher launcher, RepositoryInfo repository)
  {
    this.launcher = launcher;
    this.repository = repository;
  }

  @Override
  protected void resetCache()
  {
    this.launcher.repositoryManager.pushNow(this.repository);
  }
}
