package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Comparator for a column of Objects that have a {@link Date} member that
 * individual entries could be sorted by. The column text is the date
 * formatted by the delegate.
 *
 * @see DateComparator
 */
public abstract class DateKeyComparator extends TextComparator {
    private final DateComparator delegate;

    /**
     * The delegate is built around this object so that its date lookups call back into toDate of
     * the subclass.
     */
    protected DateKeyComparator(@NotNull String name, @NotNull ObservableDateFormatter n) {
        super(name);
        this.delegate = new DateKeyAdapter(this, n);
    }

    @Override
    public String toText(@NotNull Object o) {
        return this.delegate.formatObject(o);
    }

    @Override
    public final int compare(@NotNull Object o1, @NotNull Object o2, boolean asc) {
        return delegate.compare(o1, o2, asc);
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
        // Only the delegate is cleared here; the viewer passed in is handed on to the superclass
        // alone.
        this.delegate.setView(null);
    }

    @Nullable
    protected abstract Date toDate(@NotNull Object o);
}
