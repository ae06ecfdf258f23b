/*
 * Runs when the cherry-pick dialog is confirmed: reads the chosen commits and commit flags from
 * the dialog, builds a CherryPickOperation for the repository and submits it to the command
 * context under the cherry-pick window title.
 */
package norterex;

import java.util.List;

class CherryPickRunner extends OptionHandler2 {
    final CherryPickDialog dialog;
    final ScopedRepo repository;
    final CherryPickDialogAction action;

    CherryPickRunner(CherryPickDialogAction action, CherryPickDialog dialog, ScopedRepo repository) {
        this.action = action;
        this.dialog = dialog;
        this.repository = repository;
        super();
    }

    @Override
    protected void resetCache() {
        final List commits = dialog.getCommits();
        final CherryPickOperation task = new CherryPickOperation(
          repository,
          commits,
          !dialog.isNoCommit(),
          dialog.isNoCommitChecked(),
          FsPath.ROOT,
          null,
          action.options.getGitSettings(),
          null,
          action.context,
          action.options,
          action.options.getChangeCallback(),
          null,
          null
        );

        // The operation's output context uses the conflict patterns for "git.cherryPick" and the
        // options' tracked branch.
        action.context.getCommandContext().run(
          task,
          new OperationName(CherryPickStrings.getWindowTitle())
            .setContext(OutputPatterns.forConflicts("git.cherryPick", action.options.getTrackedBranch()))
        );
    }

}
