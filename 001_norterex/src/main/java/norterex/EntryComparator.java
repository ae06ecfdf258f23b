/*
 * Supplies text, icon, tooltip and sort order for TreeEntry items by casting the Object-typed
 * TextComparator hooks to TreeEntry. Display uses an entry's text, while sorting uses its tooltip
 * as the key.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class EntryComparator extends TextComparator {

    private final PaintableImage folderImage = new ImagePaintable(Icons.getToolbarSeparatorFixed());
    private final PaintableImage fileImage = new ImagePaintable(Icons.getToolbarSeparatorStretching());

    EntryComparator(ToolbarItemChooser owner, String toggleFolderLabel) {
        super(toggleFolderLabel);
    }

    @Nullable
    public String getText(@NotNull norterex.TreeEntry entry) {
        return entry.text;
    }

    @Nullable
    public PaintableImage getImage(@NotNull norterex.TreeEntry entry) {
        // Root entries, which have no target, get one of two separator images chosen by the folder
        // flag: true gives the stretching image and false the fixed one. All other entries show
        // their own icon.
        return entry.isRoot() ? (entry.folder) ? fileImage : folderImage : entry.icon;
    }

    protected String getTooltip(@NotNull TreeEntry entry) {
        return entry.tooltip;
    }

    /**
     * Compares the given entries.
     */
    public int compareEntries(@NotNull norterex.TreeEntry entry1, @NotNull norterex.TreeEntry entry2, boolean asc) {
        return compareText(entry1, entry2, asc);
    }

    @Override
    protected String sortKey(@NotNull Object element) {
        // Any element that is not a TreeEntry causes a ClassCastException here, as in the other
        // casting overrides.
        norterex.TreeEntry entry = (norterex.TreeEntry) element;
        return getTooltip(entry);
    }

    @Override
    @Nullable
    public String toText(@NotNull Object element) {
        norterex.TreeEntry entry = (norterex.TreeEntry) element;
        return getText(entry);
    }

    @Override
    @Nullable
    public PaintableImage getIcon(@NotNull Object element) {
        norterex.TreeEntry entry = (norterex.TreeEntry) element;
        return getImage(entry);
    }

    @Override
    public int compare(@NotNull Object entry1, @NotNull Object entry2, boolean asc) {
        return compareEntries((norterex.TreeEntry) entry1, (norterex.TreeEntry) entry2, asc);
    }
}
