/*
 * Fills the left, non-mirrored column of a list entry by having the entry write its main text into
 * the sink; the panel argument is not kept.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ActionRendererOff implements TextItemHost {
    ActionRendererOff(final SplitActionPanel panel) {
    }

    @Override
    public boolean isMirrored() {
        return false;
    }

    public void collectText(@NotNull final ListEntry entry, final boolean selected, @NotNull final StyledTextSink sink) {
        entry.renderText(sink);
    }

    @Override
    public void collectText(@NotNull final Object item, final boolean selected, @NotNull final StyledTextSink sink) {
        this.collectText((ListEntry) item, selected, sink);
    }
}
