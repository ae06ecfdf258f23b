/*
 * Keeps a viewer's rows in step with one ObservableList. setInput moves a single listener from the
 * old list to the new one and then refreshes. Each change the list reports refreshes the viewer
 * again unless the viewer is disposed. A null input shows an empty list, and refresh starts with a
 * DisplayManager.checkSwtThread call.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

public final class ViewerInputBinding {
    private ObservableList input;
    private final ContentListener refresher;
    private final ControlState viewer;

    public ViewerInputBinding(@NotNull ControlState viewer) {
        this.viewer = viewer;
        // Created once, so the same instance can later be removed from the list.
        refresher = ()-> {
            if (viewer.isDisposed()) {
                return;
            }
            refresh();
        };
    }

    public ObservableList getInput() {
        return input;
    }

    public void setInput(ObservableList value) {
        // Setting the same list again returns early, so the listener is never added twice.
        if (input == value) {
            return;
        }

        if (input != null) {
            input.removeListener(refresher);
            input = null;
        }

        if (value != null) {
            value.addListener(refresher);
            input = value;
        }

        refresh();
    }

    public ControlState getViewer() {
        return viewer;
    }

    private void refresh() {
        DisplayManager.checkSwtThread();

        viewer.setRows(input != null ? input : Collections.emptyList());

        if (input != null) {
            // Re-apply the input with the viewer's current scroll position.
            int position = viewer.getTable().getTopIndex();

            viewer.getTable().setTopIndex(position);
        }
    }
}
