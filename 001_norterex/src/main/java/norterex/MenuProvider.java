/*
 * Supplies the SWT menu into which top-level menus are placed.
 */
package norterex;

import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;

public interface MenuProvider {

    @NotNull
    Menu getMenu();
}
