/*
 * RefDecoration that adds fromLane and toLane; its first two arguments are those lanes and its
 * last becomes the inherited lane.
 */
package norterex;

import org.eclipse.swt.graphics.Color;

public final class RefSpanDecoration extends RefDecoration {
    public final int fromLane;
    public final int toLane;

    public RefSpanDecoration(int i, int i2, boolean z, Color color, GraphStyle graphStyle, PaintableImage paintableImage, PaintableImage paintableImage2, int i3) {
        super(z, color, graphStyle, paintableImage, paintableImage2, i3);
        this.fromLane = i;
        this.toLane = i2;
    }
}
