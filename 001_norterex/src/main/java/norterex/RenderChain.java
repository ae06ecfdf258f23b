/*
 * Paints a list of commit renderers into a styled text sink as one item with a fixed enabled flag.
 * handle walks the renderers in list order. For each one, renderIfPrepared lets
 * CommentUtils.paintWithClip paint first with the comment info colors, always clears the line
 * background afterwards, and calls render only when that paint returned true.
 */
package norterex;

import java.text.DateFormat;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class RenderChain implements StyledTextItem {
    private final boolean enabled;
    private final List items;
    private final DateFormatFactory formatHolder;
    
    public static void renderIfPrepared(@NotNull final CommitRenderer renderer, @NotNull final StyledTextSink sink, @NotNull final DateFormat format) {
        final boolean rendered = CommentUtils.paintWithClip(renderer, sink, format, com.miratra.norterex.R.COMMENT_INFO_BACKGROUND, com.miratra.norterex.R.COMMENT_INFO_FOREGROUND);
        sink.setLineBackground((ColorValue)null);
        if (rendered) {
            sink.setIndex(1);
            renderer.render(sink);
        }
    }
    
    public RenderChain(@NotNull final List items, final boolean enabled, final DateFormatFactory formatHolder) {
        this.enabled = enabled;
        this.items = items;
        this.formatHolder = formatHolder;
    }
    
    @Override
    public boolean isEnabled() {
        return this.enabled;
    }
    
    @Override
    public void handle(@NotNull final StyledTextSink entry) {
        // The unchecked cast requires the list to hold only CommitRenderer instances, otherwise
        // iteration throws ClassCastException. Index 2 is set before each renderer, and
        // renderIfPrepared switches to index 1 just before render. The date format is fetched
        // again for every renderer.
        for (final CommitRenderer render : (List<CommitRenderer>) this.items) {
            entry.setIndex(2);
            renderIfPrepared(render, entry, this.formatHolder.getDefaultFileName().getDateFormat());
        }
    }
    
    @NotNull
    public List getItems() {
        // Returns a read-only view, so later changes to the backing list show through.
        final List unmodifiableList = Collections.unmodifiableList(this.items);
        return unmodifiableList;
    }
}
