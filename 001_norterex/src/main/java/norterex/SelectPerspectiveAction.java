/*
 * Selectable action that makes one fixed perspective current. Its checked state shows whether that
 * perspective is the host's current one and is refreshed by LayoutComponent after each switch.
 */
package norterex;

import java.util.Objects;

class SelectPerspectiveAction extends Action {
    final LayoutComponent host;
    private final String perspectiveId;

    protected SelectPerspectiveAction(LayoutComponent host, String perspectiveId) {
        this.host = host;
        this.perspectiveId = perspectiveId;
        setSelectable(true);
        setSelectable(true);
        updateChecked();
    }

    @Override
    protected void execute() {
        host.setCurrentPerspective(perspectiveId);
    }

    protected void updateChecked() {
        setSelected(Objects.equals(host.currentId, perspectiveId));
    }
}
