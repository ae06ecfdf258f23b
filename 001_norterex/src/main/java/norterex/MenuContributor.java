/*
 * Implementations receive a MenuBuilder and the list of contributors through fillMenu.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface MenuContributor {
    void fillMenu(MenuBuilder menuBuilder, @NotNull List contributors);
}
