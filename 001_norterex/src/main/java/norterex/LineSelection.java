package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The rows selected in the annotate window's document. While a task of the window runs, the
 * selection is active: it keeps the rows the task was started with until the task has finished.
 */
final class LineSelection {
    private List selectedLines = Collections.emptyList();
    private boolean active;

    LineSelection() {
    }

    /**
     * A copy of the selected rows, in document order.
     */
    @NotNull
    public List getSelectedLines() {
        // A new copy on every call, so later changes to the selection do not show in a returned
        // list.
        return Collections.unmodifiableList(new ArrayList(this.selectedLines));
    }

    public void setSelectedLines(@NotNull List lines) {
        // Copied, so changes the caller makes to its list afterwards have no effect here.
        this.selectedLines = new ArrayList(lines);
    }

    public boolean isActive() {
        return this.active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
