/*
 * Reacts to the welcome dialog's choice by storing the show-on-startup setting before the
 * inherited option handling. resetCache then does one of three things: it opens the runner's
 * repository frame, clones into it, or opens the repositories selected in the dialog.
 */
package norterex;

import java.nio.file.Path;
import java.util.Set;

class CloneCallback extends OptionHandler2 {
  final WelcomeDialog operation;
  final CloneRunner runner;

  CloneCallback(CloneRunner cloneRunner, WelcomeDialog dialog) {
    super();
    this.runner = cloneRunner;
    this.operation = dialog;
  }

  public void handleOption(int option) {
    this.runner.options.setShowWelcomeDialog(this.operation.isShowOnStartup());
    super.handleOption(option);
  }

  protected void resetCache() {
    if (this.operation.isExistingSelected()) {
      this.runner.session.app.opener().openFor(this.runner.repository, (Path)null);
    } else if (this.operation.isCloneSelected()) {
      this.runner.session.app.getSubtreeSettings().cloneFromReference((String)null, this.runner.repository);
    } else {
      Set repositories = this.operation.getSelectedRepositories();
      this.runner.session.openRepositories(repositories, this.runner.repository, (ViewMode)null, false, false);
    }

  }
}
