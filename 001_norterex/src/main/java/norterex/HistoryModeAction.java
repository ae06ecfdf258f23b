package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Shows branches when the last mode is refs, otherwise the graph; enabled only while the
 * working-tree section is active.
 */
public final class HistoryModeAction extends Action {

    private final RevisionViewModel host;

    public HistoryModeAction(@NotNull RevisionViewModel host) {
        this.host = host;

        setVisible(true);
        setPersistent(true);
        updateEnabledState();

        host.addListener(this::updateEnabledState);
    }

    @Override
    protected void execute() {
        ViewSection section = host.getLastMode();
        ViewKind kind = section == ViewSection.refs ? ViewKind.branches : ViewKind.graph;

        host.setMode(section, kind);
    }

    private void updateEnabledState() {
        setEnabled(host.getMode() == ViewSection.wt);
    }

}
