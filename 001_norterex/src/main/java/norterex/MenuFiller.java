/*
 * Callback that adds its entries to the given MenuBuilder.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface MenuFiller {
    void fillMenu(@NotNull MenuBuilder menu);
}
