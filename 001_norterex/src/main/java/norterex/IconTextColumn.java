package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the columns whose cells show the icon of createCell before the styled text of paintText;
 * paintCell writes the detail text of the cell at a position.
 */
public abstract class IconTextColumn extends Column<Object> {

    protected IconTextColumn(@NotNull String name) {
        super(name);
    }

    /**
     * The icon of the row's cell, or null for none.
     */
    @Nullable
    public abstract PaintableImage createCell(@NotNull Object item);

    public abstract void paintCell(@NotNull Object item, int index, @NotNull StyledTextSink sink);

    protected abstract void paintText(@NotNull Object item, @NotNull StyledTextSink sink);

    @Override
    @Nullable
    public final PaintableImage getIcon(@NotNull Object item) {
        // This final method routes to createCell so that subclasses supply icons only through it.
        return createCell(item);
    }

    @Override
    protected final void fillText(@NotNull Object item, @NotNull StyledTextSink sink) {
        paintText(item, sink);
    }

    @Override
    public final void fillTextAt(@NotNull Object item, int index, @NotNull StyledTextSink sink) {
        // The index is passed unchanged to paintCell.
        paintCell(item, index, sink);
    }
}
