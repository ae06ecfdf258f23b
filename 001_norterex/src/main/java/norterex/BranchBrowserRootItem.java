/*
 * Acts as the item behind the branch tree's hidden root node. It renders nothing, offers no
 * renderer and no label, and prints as "<root>". The node built from it exists only to hold the
 * top-level category nodes that the model fills in.
 */
package norterex;

import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Dummy item, for which unique tree node is created. */
class BranchBrowserRootItem implements ColumnRendererFactory {

    @Override
    @Nullable
    public PaintableImage createRenderer(@NotNull CompositeGraphLayer layer) {
        // No renderer is created, so nothing is painted for the root item.
        return null;
    }

    /** Empty. */
    @Override
    public void render(
        @NotNull RendererRegistry registry,
        @NotNull StyledTextSink sink,
        @NotNull DateFormatFactory context) {
    }

    /** Empty. */
    @Override
    public void renderWith(@NotNull RendererRegistry registry, @NotNull ValueSink valueSink,
                           @NotNull DateFormatFactory context,
                           @NotNull BiConsumer withinPropertyUpdate) {
    }

    /** Empty. */
    @Override
    @Nullable
    public String getLabel() {
        return null;
    }

    @Override
    public String toString() {
        return "<root>";
    }

}
