/*
 * Casts each item to SearchSink and gives it the sink as its input handler; it never reports
 * itself as mirrored.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class NoOpWriter implements TextItemHost {
    NoOpWriter(OutputHandler owner) {
    }
    
    @Override
    public void collectText(@NotNull Object item, boolean flag, @NotNull StyledTextSink sink) {
        ((SearchSink) item).registerInputHandler(sink);
    }

    @Override
    public boolean isMirrored() {
        return false;
    }
}
