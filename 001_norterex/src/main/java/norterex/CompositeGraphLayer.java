/*
 * Composes up to four small icons into one image drawn side by side: two triangles, a rotated
 * marker in the theme's signed color, and a rounded box. Each icon has its own visibility flag.
 * paint draws the visible icons left to right, and getWidth sums their widths. The flags are set
 * one by one through the setters and cleared together by hideAll. visibleOrNull returns null when
 * nothing would be drawn.
 */
package norterex;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CompositeGraphLayer implements PaintableImage {

    private final PaintableImage firstLayer;
    private final PaintableImage secondLayer;
    private final PaintableImage signedLayer;
    private final PaintableImage lastLayer;
    private boolean firstVisible;
    private boolean secondVisible;
    private boolean signedVisible;
    private boolean lastVisible;
    private boolean forceVisible;

    public CompositeGraphLayer(Display display) {
        // One DPI factor is shared by all four icons so they scale together.
        int dpi = WidgetUtils.getDpiFactor(display);
        this.firstLayer = new TriangleIcon(true, dpi, display);
        this.secondLayer = new TriangleIcon(false, dpi, display);
        this.signedLayer = new RotatedMarkerIcon(
                ThemeUtils.getColor("graph.signed", display), dpi, display);
        this.lastLayer = new RoundedBoxIcon(dpi, display);
    }

    @Override
    public void paint(int x, int y, int param, @NotNull GC gc) {
        // x advances by each drawn icon's width; for example, from x=0 with only the first (width
        // 8) and signed (width 10) icons visible, the first draws at 0, the signed at 8, and x
        // ends at 18.
        x = this.drawLayer(this.firstVisible, this.firstLayer, x, y, param, gc);
        x = this.drawLayer(this.secondVisible, this.secondLayer, x, y, param, gc);
        x = this.drawLayer(this.signedVisible, this.signedLayer, x, y, param, gc);
        this.drawLayer(this.lastVisible, this.lastLayer, x, y, param, gc);
    }

    @Override
    public int getWidth() {
        int w = 0;
        // forceVisible reserves the first icon's width even when that icon is not painted, since
        // paint checks only firstVisible.
        if (this.firstVisible || this.forceVisible) {
            w += this.firstLayer.getWidth();
        }

        if (this.secondVisible) {
            w += this.secondLayer.getWidth();
        }

        if (this.signedVisible) {
            w += this.signedLayer.getWidth();
        }

        if (this.lastVisible) {
            w += this.lastLayer.getWidth();
        }

        return w;
    }

    @Override
    public int getHeight() {
        // Height is taken from the first icon whether or not it is visible.
        return this.firstLayer.getHeight();
    }

    public void hideAll() {
        this.firstVisible = false;
        this.secondVisible = false;
        this.signedVisible = false;
        this.lastVisible = false;
        this.forceVisible = false;
    }

    public void setFirstVisible(boolean first) {
        this.firstVisible = first;
    }

    public void setSecondVisible(boolean second) {
        this.secondVisible = second;
    }

    public void setSignedVisible(boolean signed) {
        this.signedVisible = signed;
    }

    public void setLastVisible(boolean last) {
        this.lastVisible = last;
    }

    @Nullable
    public PaintableImage visibleOrNull() {
        // Returns null only when every flag, including forceVisible, is false.
        return this.firstVisible || this.secondVisible || this.signedVisible || this.lastVisible || this.forceVisible ? this : null;
    }

    // Paints the layer if visible and returns the x position after it
    private int drawLayer(boolean visible, PaintableImage image, int x, int param, int y, GC gc) {
        // The second and third int arguments reach image.paint in the order they came into
        // drawLayer, so paint receives the caller's y and param unchanged.
        if (visible) {
            image.paint(x, param, y, gc);
            x += image.getWidth();
        }

        return x;
    }
}
