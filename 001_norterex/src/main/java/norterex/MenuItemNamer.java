/*
 * Maps an ActionEvent to the non-null menu item name used as its search label.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface MenuItemNamer {
    @NotNull String getMenuItemName(@NotNull final ActionEvent actionEvent);
}
