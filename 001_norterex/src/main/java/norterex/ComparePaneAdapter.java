/*
 * Specializes a side pane so that its parts come from a DiffGroupOwner. A line number ruler serves
 * as the indicator, the model's right control goes on top, and the owner's flags set the alignment
 * and the top and bottom lines.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Adapts a compare pane to its host: the top control, the side override and the trim lines all
 * read from the host's fields.
 */
class ComparePaneAdapter extends SidePane {
    final DiffGroupOwner host;

    ComparePaneAdapter(final DiffGroupOwner h, final String s, final Composite composite, final RowStyler rowStyler, final FontSettings settings, final DiffCounts counts, final CompareColorScheme colorScheme2) {
        // The host is assigned in the constructor prologue, ahead of the super call, so any hook
        // that runs during superclass construction already sees it.
        this.host = h;
        super(s, composite, rowStyler, settings, counts, colorScheme2);
    }

    @NotNull
    @Override
    protected ListCanvas createIndicator(@NotNull final Composite composite) {
        // A null composite fails at once with IllegalArgumentException rather than deeper in the
        // ruler.
        if (composite == null) {
            reportNullArgument(0);
        }
        return new LineNumberRuler(composite, this);
    }

    @Override
    protected Control createTopControl(@NotNull final Composite composite) {
        if (composite == null) {
            reportNullArgument(1);
        }
        return this.host.model.createRightControl(composite);
    }

    @Override
    protected Boolean getSideOverride() {
        // Yields TRUE or null, never FALSE, so a host that is not left aligned gives no override.
        return this.host.leftAligned ? Boolean.TRUE : null;
    }

    @Override
    protected boolean isTopLineNeeded() {
        // The top and bottom lines share the single showLines flag, so they are always shown or
        // hidden together.
        return this.host.showLines;
    }

    @Override
    protected boolean isBottomLineNeeded() {
        return this.host.showLines;
    }

    private static void reportNullArgument(final int n) {
        final String format = String.format("Argument %s for @NotNull parameter must not be null", "0");
        throw new IllegalArgumentException(format);
    }
}
