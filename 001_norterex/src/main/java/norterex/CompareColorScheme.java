/*
 * Supplies the colors used to paint a compare view, on top of StyleColorResolver: a color for a
 * given control, text, border and state colors, and colors for added, removed and modified
 * content. It also reports whether the theme is dark. Every color getter is declared non-null.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public interface CompareColorScheme extends StyleColorResolver {

    @NotNull
    Color getControlColor(@NotNull Control control);

    @NotNull
    Color getTextColor();

    @NotNull
    Color getBorderColor();

    @NotNull
    Color getHighlightColor();

    @NotNull
    Color getSelectionColor();

    @NotNull
    Color getShadowColor();

    boolean isDarkTheme();

    @NotNull
    Color getGridColor();

    @NotNull
    Color getHoverColor();

    @NotNull
    Color getErrorColor();

    @NotNull
    Color getAddedColor();

    @NotNull
    Color getRemovedColor();

    @NotNull
    Color getModifiedColor();
}
