/*
 * Callback that stores a possibly null list at a line index; DiffBlockApplier passes null to clear
 * a slot.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public interface ListAssigner {
    void assign(final int p0, @Nullable final List p1);
}
