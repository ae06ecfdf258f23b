/*
 * Switches the host to one fixed panel, and is enabled while a revision is selected.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class PanelSwitchAction extends Action {

    private final RevisionViewModel host;
    private final ViewKind panel;

    public PanelSwitchAction(@NotNull RevisionViewModel host, @NotNull ViewKind panel) {
        this.host = host;
        this.panel = panel;

        host.addListener(this::refreshState);
    }

    @Override
    protected boolean isEnabled() {
        return host.getSelectedRevision() != null;
    }

    @Override
    protected void execute() {
        // wtFiles and commit always open in the wt section; any other panel, say graph, uses the
        // host's last mode.
        ViewSection section = this.panel == ViewKind.wtFiles || this.panel == ViewKind.commit ? ViewSection.wt : host.getLastMode();
        host.setMode(section, this.panel);
    }

}
