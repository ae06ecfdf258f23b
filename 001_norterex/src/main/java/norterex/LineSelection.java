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
    private final List listeners = new ArrayList();
    private List selectedLines = Collections.emptyList();
    private boolean active;

    LineSelection() {
    }

    /**
     * A copy of the selected rows, in document order.
     */
    @NotNull
    public List getSelectedLines() {
        return Collections.unmodifiableList(new ArrayList(this.selectedLines));
    }

    /**
     * Listeners hear of every change of the selected rows.
     */
    public void setSelectedLines(@NotNull List lines) {
        if (lines.equals(this.selectedLines)) {
            return;
        }
        this.selectedLines = new ArrayList(lines);
        for (Runnable listener : (List<Runnable>) new ArrayList(this.listeners)) {
            listener.run();
        }
    }

    public boolean isActive() {
        return this.active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void addListener(@NotNull Runnable listener) {
        this.listeners.add(listener);
    }

    public void removeListener(@NotNull Runnable listener) {
        this.listeners.remove(listener);
    }
}
