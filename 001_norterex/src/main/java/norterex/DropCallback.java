/*
 * Lets a table drop handler test and then perform drops at a row and column.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface DropCallback {
    int computeDropIndex(@NotNull List dragElements, int row, int column);

    void performDrop(@NotNull List list, int dropIndex, int column);
}
