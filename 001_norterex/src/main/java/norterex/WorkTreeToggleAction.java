/*
 * Toggles the host between the working-tree file list and the graph file list, and is enabled
 * while a revision is selected.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class WorkTreeToggleAction extends Action {

    private final RevisionViewModel host;

    public WorkTreeToggleAction(@NotNull RevisionViewModel host) {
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

        ViewSection section = host.getMode();
        // Focus decides the target. In wt with commit options focused it goes to graphFiles in the
        // last mode, otherwise it stays in wt with wtFiles. Outside wt, focused graph options jump
        // to wt with wtFiles, otherwise graphFiles opens in the current section.
        if (section == ViewSection.wt) {
            if (repoContext.getCommitOptions().hasFocus()) {
                host.setMode(host.getLastMode(), ViewKind.graphFiles);
            } else {
                host.setMode(section, ViewKind.wtFiles);
            }
        } else {
            if (repoContext.getGraphOptions().isFocused()) {
                host.setMode(ViewSection.wt, ViewKind.wtFiles);
            } else {
                host.setMode(section, ViewKind.graphFiles);
            }
        }
    }

}
