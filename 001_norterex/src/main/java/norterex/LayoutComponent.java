/*
 * Keeps perspective layouts by id and switches the dock manager between them. showPerspective
 * gives each id its default layout and then calls loadLayout. setCurrentPerspective then applies
 * the chosen layout, keeps keyboard focus and runs the after-change callbacks, which keep the
 * toggle actions' checked state in step. Subclasses supply the default layouts and the load,
 * activate and show hooks, and currentId is shared with the perspective actions.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Manages named layout perspectives and switches between them. */
public abstract class LayoutComponent extends DockPerspectives {
    /**
     * Maps id to LayoutNode. Entries come from putPerspective, which asserts a complete layout, or
     * from registerLayout, which stores only parsed layouts that the dock manager reports
     * complete.
     */
    private final Map perspectives2 = new HashMap<>();
    /**
     * Callbacks run in registration order after every actual perspective switch.
     */
    private final List afterChangeActions = new ArrayList<>();

    protected abstract @NotNull LayoutNode createPerspective(@NotNull String id);
    protected abstract void loadLayout(@NotNull String id);
    protected abstract void activatePerspective(@NotNull String id);
    protected abstract void onShow(@NotNull String id);

    /**
     * Null until the first switch; read directly by the perspective actions.
     */
    String currentId;

    protected LayoutComponent(@NotNull Composite parent) {
        super(parent);
        dockManager.addLayoutListener(() -> {
            // re-activate the current perspective when the perspectives change
            if (dockManager.isMaximized()) {
                return;
            }
            activatePerspective(currentId);
        });
    }

    @Override
    public final void refresh() {
        super.refresh();
        onShow(currentId);
        // Iterates a HashMap, so the order in which perspectives are activated is unspecified.
        for (String perspectiveId : (Set<String>) perspectives2.keySet()) {
            activatePerspective(perspectiveId);
        }
    }

    public final void showPerspective(@NotNull String currentId, String... ids) {
        // Requires more than one id; each gets its default layout and then loadLayout before the
        // given one becomes current.
        Assertions.assertTrue(ids.length > 1);
        for (String id : ids) {
            putPerspective(id, createPerspective(id));
            loadLayout(id);
        }
        // If currentId already matches, this returns early and neither reapplies the layout nor
        // runs the callbacks.
        setCurrentPerspective(currentId);
    }

    public void addAfterChangeAction(@NotNull Runnable action) {
        this.afterChangeActions.add(action);
    }

    public String getCurrentId() {
        return currentId;
    }

    protected void applyLayout(LayoutNode node, String id) {
        dockManager.setLayout(node);
    }

    public final Action createToggleAction(@NotNull String id) {
        SelectPerspectiveAction action = new SelectPerspectiveAction(this, id);
        // Refreshes the checked state after every switch so the toggle tracks the current
        // perspective.
        addAfterChangeAction(() -> action.updateChecked());
        return action;
    }

    public final Action createActivateAction() {
        return new ActivatePerspectiveAction(this);
    }

    protected final void registerLayout(String id, @Nullable String str) {
        // A null string keeps the stored layout. A parse failure is logged as an error and an
        // incomplete layout at debug level, and neither changes the map.
        if (str == null) {
            return;
        }
        LayoutNode layout;

        try {
            layout = LayoutSerializer.parse(str);
            layout.validate();
        } catch (IOException e) {
            log.error("Could not parse layout '" + str + "'", e);
            return;
        }
        if (!dockManager.isLayoutComplete(layout)) {
            log.debug("Ignoring invalid layout '" + str + "'");
            return;
        }

        perspectives2.put(id, layout);
    }

    protected final String serializePerspective(@NotNull String id) {
        return LayoutSerializer.toText(getPerspective(id));
    }

    protected final void putPerspective(@NotNull String id, @NotNull LayoutNode node) {
        Assertions.assertTrue(dockManager.isLayoutComplete(node));
        perspectives2.put(id, node);
    }

    final void setCurrentPerspective(@NotNull String id) {
        // Reselecting the current perspective does nothing, so the callbacks run only on a real
        // change.
        if (Objects.equals(id, currentId)) {
            return;
        }

        // remember the focused control if a perspective was shown before
        boolean current = currentId != null;
        Composite parent = dockManager.getRootFolder();
        // Focus is captured before the new layout is applied, since the control may be hidden
        // afterwards, which is checked below.
        Control focused = current ? WidgetUtils.getFocusedControlIn(parent.getShell()) : null;
        currentId = id;
        dockManager.refreshSizes();
        applyLayout(getPerspective(id), id);

        if (current) {
            if (focused != null && focused.isVisible()) {
                focused.setFocus();
            } else {
                WidgetUtils.restoreFocus(parent);
            }
        }

        for (Runnable action : (List<Runnable>) afterChangeActions) {
            action.run();
        }
    }

    private @NotNull LayoutNode getPerspective(String id) {
        LayoutNode node = (LayoutNode) perspectives2.get(id);
        if (node == null) {
            throw new BugException("no perspective with id '" + id + "' registered");
        }
        return node;
    }
}
