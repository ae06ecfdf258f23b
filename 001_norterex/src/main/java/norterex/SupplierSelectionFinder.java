/*
 * Completions from the supplied file set: the files matching nextCharCheck, or every file when
 * none match, sorted, with no second value.
 */
package norterex;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;

class SupplierSelectionFinder extends CompletionSourceBase {
    final Supplier supplier;

    SupplierSelectionFinder(CommitMessageModel owner, Supplier supplier) {
        this.supplier = supplier;
    }

    @Override
    public NullablePair findCompletions(Predicate nextCharCheck) {
        Set files = (Set)this.supplier.get();
        Set completions = new HashSet();
        collectMatches(files, nextCharCheck, true, completions);
        // If nothing matches, all supplied files are offered rather than an empty list.
        if (completions.isEmpty()) {
            collectAll(files, true, completions);
        }

        return new NullablePair(sortedList(completions), null);
    }
}
