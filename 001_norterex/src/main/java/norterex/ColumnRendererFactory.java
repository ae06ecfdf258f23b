/*
 * Renders a column value into a styled-text sink or a value sink using a renderer registry and
 * date formats, and may supply a graph image and a label, each of which can be null.
 */
package norterex;

import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ColumnRendererFactory {

    @Nullable
    PaintableImage createRenderer(@NotNull CompositeGraphLayer compositeLayer);

    void render(@NotNull RendererRegistry registry, @NotNull StyledTextSink styledTextSink, @NotNull DateFormatFactory dateFormatSource);

    void renderWith(@NotNull RendererRegistry registry, @NotNull ValueSink valueSink, @NotNull DateFormatFactory dateFormatSource, @NotNull BiConsumer biConsumer);

    @Nullable
    String getLabel();
}
