/*
 * Base for actions that copy issues to the clipboard as text, one line per issue, with each
 * subclass choosing the text through getText. The action accepts a selection model only when the
 * superclass accepts it and at least one row is selected. The generic execute and accepts entry
 * points cast their argument to SelectionModel and delegate to the typed versions.
 */
package norterex;

import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

abstract class AbstractCopyAction extends SelectionFilter {

    protected abstract String getText(JiraIssue view);

    protected AbstractCopyAction(String key, SelectionModel model) {
        super(model);
        this.setText(key);
        this.refreshState();
    }

    @Override
    protected boolean accepts(@NotNull SelectionModel model) {
        return super.accepts(model) && model.getSelectionCount() > 0;
    }

    /**
     * Joins getText of every item with newline separators and no trailing newline, so keys A-1 and
     * A-2 become "A-1\nA-2". An empty list returns before the clipboard is touched. Every item
     * must be a JiraIssue or the cast throws.
     */
    protected void copySelection(@NotNull SelectionModel model) {
        List items = model.getItems();
        if (items.isEmpty()) {
            return;
        }

        StringBuilder buffer = new StringBuilder();
        Iterator iterator = items.iterator();

        while (iterator.hasNext()) {
            Object item = iterator.next();
            JiraIssue view = (JiraIssue) item;
            if (buffer.length() > 0) {
                buffer.append("\n");
            }

            buffer.append(this.getText(view));
        }

        DisplayManager.copyToClipboard(buffer.toString());
    }

    @Override
    protected void execute(@NotNull Object model) {
        this.copySelection((SelectionModel) model);
    }

    @Override
    protected boolean accepts(@NotNull Object model) {
        return this.accepts((SelectionModel) model);
    }

}
