/*
 * Declares the colors used for diff views on top of CompareColorScheme; the boolean parameter
 * picks the side, with DiffHtmlWriter passing false and DiffColorProvider passing true for the new
 * file.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

public interface DiffColorScheme extends CompareColorScheme {

    @NotNull
    Color getChangedBackground(boolean right);

    @NotNull
    Color getFileNameBackground();

    @NotNull
    Color getAddedBackground(boolean right);

    @NotNull
    Color getLineNumberColor();

    @NotNull
    Color getRemovedBackground(boolean right);

    @NotNull
    Color getLineNumberBackground();

    @NotNull
    Color getEqualBackground(boolean right);

    @NotNull
    Color getInlineLeftColor(boolean right);

    @NotNull
    Color getInlineRightColor(boolean right);
}
