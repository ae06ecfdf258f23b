/*
 * Moves each selected item one place down in the observable input list, using the move-down label
 * and Alt+Down, and refreshes its enabled state on construction.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;

public final class MoveToEndAction extends ReorderAction {
    private final ObservableList input;

    public MoveToEndAction(@NotNull ObservableList input, @NotNull SelectionModel selection, @NotNull ControlState viewer) {
        super(selection, viewer);
        this.input = input;

        setText(UiStrings.moveDownLabel());
        setKeyStroke(ControlLayout.keyStroke(SWT.ALT, SWT.ARROW_DOWN));
        refreshState();
    }

    @Override
    protected boolean accepts(@NotNull java.util.List<Object> selected, @NotNull ControlState viewer) {
        // Enabled unless the viewer's last row is the same object as the last selected item.
        return viewer.getRow(viewer.getRowCount() - 1) != selected.getLast();
    }

    @Override
    protected void reorder(@NotNull java.util.List<Object> selected) {
        // Walks the selection backwards so adjacent items keep their order: with A at 3 and B at
        // 4, B moves to 5 first and then A to 4.
        for (int i = selected.size() - 1; i >= 0; i--) {
            Object selection = selected.get(i);

            int current = input.indexOf(selection);
            if (current == input.size() - 1) {
                continue;
            }

            input.remove(current);
            input.add(current + 1, selection);
        }
    }
}
