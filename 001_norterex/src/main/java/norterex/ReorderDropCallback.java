package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface ReorderDropCallback
        extends DropCallback
{
    /**
     * insertAt is a gap index between rows, from 0 up to the row count.
     */
    boolean canDrop(@NotNull List elements, int insertAt);
    void moveItem(@NotNull List elements, int insertAt);
}
