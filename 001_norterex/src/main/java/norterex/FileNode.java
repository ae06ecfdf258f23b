package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The entries (table or tree rows) of one selection, in selection order. FileSet adds the rest of
 * the changes panel's state to it.
 */
public class FileNode {

    private final List entries;

    public FileNode( @NotNull List entries ) {
        // A copy, so a later change of the caller's list doesn't change this selection.
        this.entries = new ArrayList( entries );
    }

    @NotNull
    public List getEntries() {
        return Collections.unmodifiableList( entries );
    }

    public int size() {
        return entries.size();
    }

    public int getCount() {
        return entries.size();
    }

    public boolean isNotEmpty() {
        return !entries.isEmpty();
    }

    public boolean isSingle() {
        return entries.size() == 1;
    }

    /**
     * The only entry; null unless exactly one entry is selected.
     */
    @Nullable
    public Object getEntry() {
        return entries.size() == 1 ? entries.getFirst() : null;
    }
}
