/*
 * Placeholder tree row that tells the user not all tags were loaded and offers a "Load All" link.
 * The link is rendered as a text paired with the key "load-all"; when setValue receives that key,
 * the supplied runnable runs. All other StateStore and renderer methods do nothing or return null,
 * so the row has no image, label, value or menu.
 */
package norterex;

import java.util.function.BiConsumer;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class LoadAllTagsHandler implements StateStore, ColumnRendererFactory {
    @NotNull
    private final Runnable onLoadAll;

    public LoadAllTagsHandler(@NotNull Runnable onLoadAll) {
        this.onLoadAll = onLoadAll;
    }

    @Override
    @Nullable
    public PaintableImage createRenderer(@NotNull CompositeGraphLayer layer) {
        return null;
    }

    @Override
    public void render(@NotNull RendererRegistry registry, @NotNull StyledTextSink sink, @NotNull DateFormatFactory dateFormats) {
        // The second argument is the key that setValue later compares against.
        sink.setPair("Load All", "load-all");
        sink.setValue(" - not all tags have been loaded for performance reasons", com.miratra.norterex.R.INFO);
    }

    @Override
    public void renderWith(@NotNull RendererRegistry registry, @NotNull ValueSink sink, @NotNull DateFormatFactory dateFormats, @NotNull BiConsumer consumer) {
    }

    @Override
    @Nullable
    public String getLabel() {
        return null;
    }

    @Override
    public void setValue(@NotNull String str, @Nullable Object o) {
        // Any other key is ignored, and the object argument is never used.
        if ("load-all".equals(str)) {
            this.onLoadAll.run();
        }

    }

    @Override
    @Nullable
    public String getValue(@NotNull String str) {
        return null;
    }

    @Override
    public void setValueWithMenu(@NotNull String str, @Nullable Object o, @NotNull MenuBuilder menu, @NotNull Control control) {
    }
}
