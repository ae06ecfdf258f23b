/*
 * Selectable action that shows or hides a content panel, reading the shown flag from a
 * ToolbarModel obtained through the supplier on each use. It is enabled only after setContent
 * supplies content; executing it flips the model's flag, then syncs the selected state and the
 * control's visibility.
 */
package norterex;

import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public final class CollapsibleSection extends Action {
    private final Supplier stateSupplier;
    private PanelBuilder content;

    public CollapsibleSection(Supplier stateSupplier) {
        this.stateSupplier = stateSupplier;
        this.setSelectable(true);
        // Enablement depends on isEnabled(), so it is refreshed here and again whenever the
        // content is set.
        this.refreshState();
    }

    @Override
    protected boolean isEnabled() {
        return this.content != null;
    }

    @Override
    protected void execute() {
        ToolbarModel state = this.getState();
        state.setVisible(!state.isVisible());
        this.updateVisibility();
    }

    /**
     * Requires content to be set. The parent is laid out only when visibility actually changes;
     * when the parent is showing, redraw is turned off during layout, and the finally block turns
     * it back on even if layout throws.
     */
    public void updateVisibility() {
        boolean visible = this.getState().isVisible();
        this.setSelected(visible);
        Control control = this.content.getControl();
        if (control.getVisible() != visible) {
            control.setVisible(visible);
            Composite parent = control.getParent();
            if (parent.isVisible()) {
                parent.setRedraw(false);
                try {
                    parent.layout();
                } finally {
                    parent.setRedraw(true);
                }
            } else {
                parent.layout();
            }
        }

    }

    public void setContent(PanelBuilder content) {
        this.content = content;
        this.refreshState();
    }

    private ToolbarModel getState() {
        // The supplier must return a ToolbarModel, or this cast throws ClassCastException.
        return (ToolbarModel)this.stateSupplier.get();
    }
}
