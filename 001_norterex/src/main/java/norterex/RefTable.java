/*
 * Bundles added, removed and changed lists with a minimum and maximum similarity.
 */
package norterex;

import java.util.Collections;
import java.util.List;

public class RefTable {
    public final List added;
    public final List removed;
    public final List changed;
    public final int minSimilarity;
    public final int maxSimilarity;

    public RefTable(final List _added, final List _removed, final List _changed, final int _minSimilarity, final int _maxSimilarity) {
        // Each list is wrapped read-only, not copied, so changes made through the caller's
        // original list still show through.
        this.added = Collections.unmodifiableList(_added);
        this.removed = Collections.unmodifiableList(_removed);
        this.changed = Collections.unmodifiableList(_changed);
        this.minSimilarity = _minSimilarity;
        this.maxSimilarity = _maxSimilarity;
    }
}
