package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;

/**
 * Work bound to a search field: it runs later on the UI thread, or, once installed, handles the keys
 * that traverse out of the field. Nothing runs once the field's text control is disposed.
 */
abstract class Task {
    private final SearchField field;

    protected Task(@NotNull SearchField field) {
        this.field = field;
    }

    /**
     * Runs {@link #perform()} later on the UI thread; with deepSync only after the events that the
     * first run posts have been handled as well, e.g. a layout.
     */
    final void schedule(boolean deepSync) {
        // The control is passed to asyncExec for both nested runs, so neither runs once it is
        // disposed.
        Text text = field.text;
        if (deepSync) {
            // The outer run only posts the inner one, so perform comes after whatever was queued
            // before the outer run executed, such as a layout.
            DisplayManager.asyncExec(() -> DisplayManager.asyncExec(this::perform, text), text);
        } else {
            DisplayManager.asyncExec(this::perform, text);
        }
    }

    /**
     * Starts handling the field's traverse keys and calls {@link #onShow()} whenever the field is
     * shown; with showNow also at once.
     */
    final void install(boolean showNow) {
        Text text = field.text;
        // Listeners are added on each call; installing twice would handle every key and show
        // twice.
        text.addListener(SWT.Traverse, this::handleKey);
        text.addListener(SWT.Show, event -> onShow());
        if (showNow) {
            onShow();
        }
    }

    protected void perform() {
    }

    protected void onShow() {
    }

    /**
     * Called for each traverse key in the field; by default the key traverses as usual.
     */
    protected void handleKey(Event event) {
    }

    /**
     * Passes the key on to the control after the field, which gets the focus; the field does not
     * traverse itself.
     */
    protected final void forwardEvent(Event event) {
        // Clearing doit stops the field's own traversal, so the focus moves only once.
        event.doit = false;
        field.text.traverse(SWT.TRAVERSE_TAB_NEXT);
    }
}
