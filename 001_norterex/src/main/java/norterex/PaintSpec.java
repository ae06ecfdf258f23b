/*
 * Fixed-size PaintableImage whose width and height are set at construction and never change.
 */
package norterex;

import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;

public class PaintSpec implements PaintableImage {
    private final int width;
    private final int height;

    public PaintSpec(int width, int height) {
        this.width = width;
        this.height = height;
    }

    // Only reserves space, draws nothing
    @Override
    public void paint(int x, int y, int baseline, @NotNull GC gc) {
        // A null gc still throws IllegalArgumentException, even though nothing is drawn.
        if (gc == null) {
            $$$reportNull$$$0(0);
        }

    }

    @Override
    public int getWidth() {
        return this.width;
    }

    @Override
    public int getHeight() {
        return this.height;
    }

    private static void $$$reportNull$$$0(int index) {
        String message = String.format("Argument %s for @NotNull parameter must not be null", "3");
        throw new IllegalArgumentException(message);
    }
}
