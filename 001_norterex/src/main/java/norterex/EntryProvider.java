package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Supplies the entries of a list for navigation: the entry offset steps away from the focused one.
 */
public interface EntryProvider {
    @Nullable
    RevisionFileEntry getEntry(int offset);
}
