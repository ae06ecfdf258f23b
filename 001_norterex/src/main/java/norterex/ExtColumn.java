/*
 * Table column that shows the extension of each file item's name, as resolved for the mode the
 * supplier returns at the moment of each call; the column is not sortable.
 */
package norterex;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ExtColumn extends DelegatingComparator {
    final FileColumnSource source;
    final Supplier modeSupplier;

    ExtColumn(String title, FileColumnSource source, Supplier modeSupplier) {
        super(title);
        this.source = source;
        this.modeSupplier = modeSupplier;
    }

    @Nullable
    public String getExtText(@NotNull FileItem entry) {
        // The mode is fetched again on every call, so the text follows later mode changes; the
        // supplier must return a ResetScope or this cast fails.
        return FileNames.getExtension(FilePathColumn.nameFor(entry, this.source, (ResetScope) this.modeSupplier.get()).getName());
    }

    @Override
    protected boolean isSortable() {
        return false;
    }

    @Override
    @Nullable
    public String toText(@NotNull Object entry) {
        return this.getExtText((FileItem) entry);
    }
}
