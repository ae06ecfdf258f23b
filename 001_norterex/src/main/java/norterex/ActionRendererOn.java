/*
 * Fills the right, mirrored column of a list entry with its icon text, which ActionSearchEntry
 * fills with its key shortcut; the sink is cast to ValueSink.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ActionRendererOn implements TextItemHost {
    ActionRendererOn(final SplitActionPanel panel) {
    }

    @Override
    public boolean isMirrored() {
        return true;
    }

    public void collectText(@NotNull final ListEntry entry, final boolean selected, @NotNull final StyledTextSink sink) {
        entry.renderIcon((ValueSink) sink);
    }

    @Override
    public void collectText(@NotNull final Object item, final boolean selected, @NotNull final StyledTextSink sink) {
        this.collectText((ListEntry) item, selected, sink);
    }
}
