/*
 * Decides whether a traversal event gets special treatment under a GTK theme whose name starts
 * with "Ambiance": true only when that theme is active, bit 2 of the event detail is set, and the
 * event's widget does not hold focus.
 */
package norterex;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AmbianceTraversal {

    @Nullable
    private static Boolean ambianceCache;

    public static boolean isAmbianceTraversal(@NotNull Event event) {
        DisplayManager.checkSwtThread();

        // The theme name is read once, on the SWT thread, and cached for the rest of the process;
        // a null name counts as empty and so as not Ambiance.
        if (ambianceCache == null) {
            ambianceCache = StringUtils.nullToEmpty(DisplayManager.getGtkTheme()).startsWith("Ambiance");
        }

        if (!ambianceCache) {
            return false;
        }

        boolean keyTraversal = (event.detail & 2) != 0;
        boolean focused = ((Control)event.widget).isFocusControl();

        return keyTraversal && !focused;
    }
}
