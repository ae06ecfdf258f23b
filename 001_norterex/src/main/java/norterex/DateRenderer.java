package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A base class for all renderer for {@link Date} values.
 *
 */
public class DateRenderer {

    private final ObservableDateFormatter formatter;
    private final ChangeListener2 refresher;
    private ControlState view;

    /**
     * Constructor.
     *
     * @param formatter the date formatter whose changes cause a redraw of the view
     */
    protected DateRenderer(@NotNull ObservableDateFormatter formatter) {
        this.formatter = formatter;
        // The redraw is skipped when no view is set or the view has been disposed.
        refresher = evt -> {
            if (view != null && !view.isDisposed()) {
                view.getControl().redraw();
            }
        };
    }

    /**
     * Formats a date.
     *
     * @param date the date
     * @return the text representation
     */
    @NotNull
    protected final String format(@NotNull Date date) {
        String text = formatter.format(date);

        return text;
    }

    /**
     * Sets the view that is redrawn when the formatter changes.
     *
     * @param view the new value
     */
    public final void setView(@Nullable ControlState view) {
        // Must run on the SWT thread, since it changes listener registration and the view that
        // redraws.
        DisplayManager.checkSwtThread();

        // Setting a non-null view registers the listener, and null unregisters it; clear the view
        // before dropping the renderer to avoid leaking the listener.
        if (view != null) {
            formatter.addChangeListener(refresher);
        }
        else {
            formatter.removeChangeListener(refresher);
        }

        this.view = view;
    }
}
