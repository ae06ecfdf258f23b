/*
 * Receives the drawing-state changes that a GraphStyle makes while painting a row: color, line
 * width, dashing and alpha.
 */
package norterex;

import org.eclipse.swt.graphics.Color;

/**
 * A general interface for graphics.
 */
public interface GraphCanvas {
    void setColor(Color color);

    void setWidth(int width);

    void setDashed(boolean dashed);

    int getWidth();

    void setAlpha(int alpha);
}
