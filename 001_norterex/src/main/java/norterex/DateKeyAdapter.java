/*
 * Lets a DateKeyComparator act as a DateComparator: toDate forwards each element to the owner,
 * which supplies the date to sort and format.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class DateKeyAdapter extends DateComparator {
    final DateKeyComparator owner;

    DateKeyAdapter(DateKeyComparator owner, ObservableDateFormatter restock) {
        super(restock);
        this.owner = owner;
    }

    @Override
    @Nullable
    protected Date toDate(@NotNull Object obj) {
        return owner.toDate(obj);
    }
}
