/*
 * Implements GraphCanvas by keeping only the last color passed to setColor. Width, dash and alpha
 * calls are ignored, and getWidth always reports 0.
 */
package norterex;

import org.eclipse.swt.graphics.Color;

class ColorOnlyLineStyle
implements GraphCanvas {
    Color color;

    ColorOnlyLineStyle() {
    }

    @Override
    public void setColor(Color color) {
        this.color = color;
    }

    @Override
    public void setWidth(int width) {
    }

    @Override
    public void setDashed(boolean dashed) {
    }

    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public void setAlpha(int alpha) {
    }
}
