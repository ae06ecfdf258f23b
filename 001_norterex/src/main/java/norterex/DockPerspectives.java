/*
 * Wraps one DockManager built on the given container and exposes that manager's root folder as the
 * control. Its layout operations, listeners and actions all go through this manager. Every method
 * delegates to that single manager, so actions created here and listeners added here all act on
 * the same dock layout.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public class DockPerspectives {
    protected static final Logger2 log=Log.getLogger("q.dock.perspectives");

    /**
     * Created once in the constructor and never replaced; subclasses reach the same manager
     * through this field.
     */
    protected final DockManager dockManager;

    public DockPerspectives(@NotNull Composite container) {
        this.dockManager=new DockManager(container);
    }

    public final Control getControl() {
        return dockManager.getRootFolder();
    }

    public final void addPerspective(@NotNull OptionStore options, @NotNull ShellScope conflictHandler) {
        // Closing a view through its tab asks first, through a ClosedViewNotifier.
        dockManager.setDragHandler(new ClosedViewNotifier(options, conflictHandler));
    }

    public void addLayoutItem(@NotNull FocusGroupPanel item) {
        dockManager.addDockControl(item);
    }

    public final Action createShowNamedViewAction(@NotNull String name) {
        // These return actions bound to the shared dockManager.
        return new NamedLayoutAction(name, dockManager);
    }

    public final Action createHideFocusedViewAction() {
        return new HideFocusedViewAction(dockManager);
    }

    public final Action createMaximizeToggle() {
        return new MaximizeToggle(dockManager);
    }

    /**
     * Registers the listener with the manager for layout changes; this class offers no way to
     * remove it.
     */
    public final void addFrame(@NotNull LayoutChangeListener listener) {
        dockManager.addLayoutListener(listener);
    }

    /**
     * True when the dock manager reports the given name as shown.
     */
    public final boolean hasPerspective(@NotNull String name) {
        return dockManager.isShown(name);
    }

    public void refresh() {
        dockManager.refreshSizes();
    }
}
