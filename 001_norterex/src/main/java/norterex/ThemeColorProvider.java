/*
 * Binds one Display to theme lookups, so callers can fetch colors by key name and the DPI factor
 * without passing the display around.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

public final class ThemeColorProvider {
    private final Display display;

    public ThemeColorProvider(Display display) {
        this.display = display;
    }

    @NotNull
    public Color getColor(@NotNull String name) {
        // Each call delegates to ThemeUtils without caching here, which is why repeated getters in
        // GraphColorScheme query again every time.
        Color color = ThemeUtils.getColor(name, display);
        return color;
    }

    /**
     * Returns the display's DPI factor.
     */
    public int getDpiFactor() {
        return WidgetUtils.getDpiFactor(display);
    }
}
