package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Writes each item to the sink unchanged. The owner and flag are ignored.
 */
class NoOpWriter implements TextItemHost<SearchSink> {
    NoOpWriter(OutputHandler owner) {
    }
    
    @Override
    public void apply(@NotNull SearchSink item, boolean flag, @NotNull StyledTextSink sink) {
        item.writeTo(sink);
    }

    @Override
    public boolean isMirrored() {
        return false;
    }
}
