/*
 * Gives an SWT control a fixed accessible name by registering a NameAccessibleAdapter listener on
 * it.
 */
package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class AccessibleNames {

    public static void setAccessibleName(@NotNull String name, @NotNull Control control) {
        control.getAccessible().addAccessibleListener(new NameAccessibleAdapter(name));
    }

}
