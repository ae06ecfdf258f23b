/*
 * Fills an SWT Menu using the mouse location if known; onClose does nothing unless overridden.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PopupMenuFiller {
    void fillMenu(@NotNull Menu menu, @Nullable Point mouseLocation);

    default void onClose() {
    }
}
