/*
 * Contract for an element drawn into a given GC and display area, with optional tooltip text,
 * visible by default.
 */
package norterex;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.Nullable;

public interface ToolbarElement {
    void draw(int width, int height, int x, int y, int length, int depth, GC graphicsContext, Display display);

    @Nullable
    String getTooltipText();

    default boolean isVisible() {
        return true;
    }
}
