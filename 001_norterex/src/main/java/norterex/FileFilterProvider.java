/*
 * Interface for objects that supply a non-null MenuFiller.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface FileFilterProvider {
    @NotNull
    MenuFiller getMenuFiller();
}
