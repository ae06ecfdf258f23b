/*
 * Runnable that creates the welcome dialog and attaches a CloneCallback holding this runner;
 * through the runner's fields, the callback later reaches the repository frame, the startup
 * settings and the session.
 */
package norterex;

class CloneRunner implements Runnable {
  final RepositoryFrame repository;
  final StartupSettings options;
  final MainFrameDisplayer session;

  CloneRunner(MainFrameDisplayer session, RepositoryFrame repository, StartupSettings options) {
    this.session = session;
    this.repository = repository;
    this.options = options;
  }

  public void run() {
    // The dialog starts from the stored window placement and the repository path.
    WelcomeDialog dialog = new WelcomeDialog(this.session.session.getWorkspace(), this.session.session.getHooks().getBounds(), this.repository.getShellScope());
    dialog.setCallback(new CloneCallback(this, dialog));
  }
}
