/*
 * A table column showing each file's extension, taken from the name that FilePathColumn.nameFor
 * gives for the item in the stored scope. The column cannot be sorted.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class IndexedRowLabel extends DelegatingComparator {
    final FileColumnSource source;
    final ResetScope mode;

    IndexedRowLabel(String label,
                    FileColumnSource source,
                    ResetScope mode) {
        super(label);
        this.source = source;
        this.mode = mode;
    }

    public @Nullable String describe(@NotNull FileItem item) {
        FsPath path = FilePathColumn.nameFor(
                item,
                source,
                mode
        );
        String locator = path.getName();
        return FileNames.getExtension(locator);
    }

    @Override
    protected boolean isSortable() {
        return false;
    }

    /**
     * The item must be a FileItem for the cast to succeed.
     */
    @Override
    public @Nullable String toText(@NotNull Object item) {
        return describe((FileItem) item);
    }
}
