/*
 * Switches the host to the branches view, choosing between the refs and history sections from the
 * current section and the file options. It is enabled while a revision is selected.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ShowBranchesAction extends Action {

    private final RevisionViewModel host;

    public ShowBranchesAction(@NotNull RevisionViewModel host) {
        this.host = host;
        host.addListener(this::refreshState);
    }

    @Override
    protected boolean isEnabled() {
        return host.getSelectedRevision() != null;
    }

    @Override
    protected void execute() {
        RepoContext repoContext = host.getState();
        if (repoContext == null) return;

        // From refs, a verbose setting moves to history, else refs is kept; from any other
        // section, a recursive setting moves to refs, else history.
        if (host.getMode() == ViewSection.refs) {
            if (repoContext.getFileOptions().isVerbose()) {
                host.setMode(ViewSection.history, ViewKind.branches);
            } else {
                host.setMode(ViewSection.refs, ViewKind.branches);
            }
        } else {
            if (repoContext.getFileOptions().isRecursive()) {
                host.setMode(ViewSection.refs, ViewKind.branches);
            } else {
                host.setMode(ViewSection.history, ViewKind.branches);
            }
        }
    }
}
