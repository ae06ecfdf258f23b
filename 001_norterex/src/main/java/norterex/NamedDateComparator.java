package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Comparator for a column of Objects that have a {@link Date} member that
 * individual entries could be sorted by. This is similar to
 * DateKeyComparator, but the formatted date is passed to
 * {@link #handleNamed(String, Object, StyledTextSink)} so that derived
 * classes render the cell text.
 *
 * @see DateComparator
 * @see DateKeyComparator
 */
public abstract class NamedDateComparator extends TextColumnBase {
    private final DateComparator delegate;

    protected NamedDateComparator(@NotNull String name, @NotNull ObservableDateFormatter n) {
        super(name);
        this.delegate = new NamedDateAdapter(this, n);
    }

    @Override
    protected void fillText(@NotNull Object o, @NotNull StyledTextSink builder) {
        // A null formatted date renders nothing, leaving the builder untouched for that cell.
        String t = delegate.formatObject(o);
        if (t != null) {
            handleNamed(t, o, builder);
        }
    }

    /**
     * Sorting uses the dates through the delegate, not the text produced by handleNamed.
     */
    @Override
    public final int compare(@NotNull Object o1, @NotNull Object o2, boolean up) {
        return delegate.compare(o1, o2, up);
    }

    /*
     * Also hands the viewer to the delegate.
     */
    @Override
    public void setView(@NotNull ControlState viewer) {
        super.setView(viewer);
        this.delegate.setView(viewer);
    }

    @Override
    public void clearView(@NotNull ControlState viewer) {
        super.clearView(viewer);
        // Only the delegate is cleared here; the viewer is handed on to the superclass alone.
        this.delegate.setView(null);
    }

    @Nullable
    protected abstract Date toDate(@NotNull Object o);
    protected abstract void handleNamed(@NotNull String s, @NotNull Object o, @NotNull StyledTextSink builder);
}
