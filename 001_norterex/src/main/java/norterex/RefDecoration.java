/*
 * Immutable values for painting a reference marker: a highlight flag, color, GraphStyle, a first
 * image, a second image that may be null, and a lane index.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.Nullable;

public class RefDecoration {
    public final boolean highlighted;
    public final GraphStyle refType;
    public final Color color;
    public final PaintableImage first;
    public final PaintableImage second;
    public final int lane;

    public RefDecoration(boolean z, Color color, GraphStyle graphStyle, PaintableImage paintableImage, @Nullable PaintableImage paintableImage2, int i) {
        this.highlighted = z;
        this.color = color;
        this.refType = graphStyle;
        this.first = paintableImage;
        this.second = paintableImage2;
        this.lane = i;
    }
}
