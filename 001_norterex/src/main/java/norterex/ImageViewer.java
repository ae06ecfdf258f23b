/*
 * Shows one image on a scrollable canvas, enlarged by a power-of-two zoom and drawn over a
 * checkerboard background. setImage replaces and disposes the owned SWT Image and skips the work
 * when the content is unchanged. setImage and setZoom both recompute the scroll bars relative to
 * the mouse pointer, or to the canvas center when the pointer is outside. paint derives the
 * drawing offset from those bars. Wheel events with the primary modifier go to listeners as steps
 * of +1 or -1; zoom itself changes only through setZoom.
 */
package norterex;

import java.util.function.IntConsumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ScrollBar;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ImageViewer {
    private static final Logger2 log = Log.getLogger("imageviewer");

    private final Composite canvas;
    /**
     * A 32 by 32 checker pattern drawn stretched as background tiles; created once per viewer and
     * disposed with the canvas.
     */
    private final Image checkerboard;

    /**
     * Owned by the viewer: it is disposed when replaced or when the canvas is disposed.
     */
    @Nullable
    private Image image;

    /**
     * Kept so setImage can skip reloading equal content; it is set and cleared together with
     * image.
     */
    @Nullable
    private ImageContent imageContent;

    // Scaling factor expressed as an exponent of two.
    private int zoomExponent;

    public ImageViewer(Composite parent) {
        canvas = new Composite(parent, SWT.DOUBLE_BUFFERED | SWT.NO_FOCUS | SWT.H_SCROLL | SWT.V_SCROLL);
        canvas.getHorizontalBar().addListener(SWT.Selection, e -> canvas.redraw());
        canvas.getVerticalBar().addListener(SWT.Selection, e -> canvas.redraw());
        // Puts the bars into their empty state before any image is set.
        updateScrollBars();

        checkerboard = createCheckerboard(32, canvas.getDisplay());

        canvas.addListener(SWT.Dispose, e -> {
            if (image != null) {
                image.dispose();
                image = null;
                imageContent = null;
            }
            checkerboard.dispose();
        });

        canvas.addListener(SWT.Paint, this::paint);

        canvas.addListener(SWT.Resize, e -> updateScrollBars());
    }

    public void setImage(@Nullable ImageContent imageContent, boolean resetZoom) {
        if (canvas.isDisposed()) {
            return;
        }

        // Nothing is shown and nothing is to be shown; this returns before the zoom reset, so
        // resetZoom has no effect here.
        if (imageContent == null && image == null) {
            return;
        }

        // Content with the same digest is already displayed; this return also skips the zoom
        // reset.
        if (imageContent != null && image != null && imageContent.equals(this.imageContent)) {
            return;
        }

        // The old image is disposed before the new one is built, so a failed load leaves the
        // viewer empty instead of showing the previous image.
        if (image != null) {
            image.dispose();
            image = null;
            this.imageContent = null;
        }

        if (imageContent != null) {
            try {
                image = imageContent.toImage(canvas.getDisplay());
                this.imageContent = imageContent;
            } catch (SWTException e) {
                // After a failure, the zoom reset and scroll bar update below still run for the
                // empty state.
                log.error("Error loading image data", e);
                image = null;
                this.imageContent = null;
            }
        }

        if (resetZoom) {
            zoomExponent = 0;
        }
        updateScrollBars();
        canvas.redraw();
    }

    public void addWheelListener(IntConsumer consumer) {
        canvas.addListener(SWT.MouseWheel, e -> {
            // Fires only when the modifier state is exactly MOD1, with no other modifier; a count
            // of zero is treated as a step down.
            if ((e.stateMask & SWT.MODIFIER_MASK) == SWT.MOD1) {
                consumer.accept(e.count > 0 ? 1 : -1);
            }
        });
    }

    public int getZoom() {
        return zoomExponent;
    }

    public void setZoom(int zoom) {
        // Exponents 0 to 10 give factors 1 to 1024; an unchanged value skips the redraw.
        int z = RangeUtils.clamp(0, zoom, 10);
        if (z == zoomExponent) {
            return;
        }

        zoomExponent = z;
        updateScrollBars();
        canvas.redraw();
    }

    private void updateScrollBars() {
        ScrollBar hb = canvas.getHorizontalBar();
        ScrollBar vb = canvas.getVerticalBar();

        if (image == null) {
            // The arguments are selection, minimum, maximum, thumb and the two increments; a
            // maximum of 0 is the empty state that computeScrollPosition answers with 0.
            hb.setValues(0, 0, 0, 1, 1, 1);
            vb.setValues(0, 0, 0, 1, 1, 1);
            return;
        }

        Rectangle bounds = image.getBounds();
        // A zero-sized image leaves the bars as they were and keeps scaledSize from dividing by
        // zero.
        if (bounds.width == 0 || bounds.height == 0) {
            return;
        }

        Point size = scaledSize(bounds);
        Rectangle clientArea = canvas.getClientArea();
        int unit = Math.min(clientArea.width, clientArea.height);
        // Steps come from the smaller client side: 400 pixels give an increment of 50 and a page
        // increment of 200.
        int increment = Math.max(1, unit / 8);
        int pageIncrement = Math.max(1, unit / 2);

        // The pointer anchors the new scroll position; when it is outside the client area, the
        // center is used instead.
        Point cursor = canvas.toControl(canvas.getDisplay().getCursorLocation());
        if (!clientArea.contains(cursor)) {
            cursor.x = clientArea.width / 2;
            cursor.y = clientArea.height / 2;
        }
        configureScrollBar(hb, cursor.x, clientArea.width, size.x, increment, pageIncrement);
        configureScrollBar(vb, cursor.y, clientArea.height, size.y, increment, pageIncrement);
    }

    private void configureScrollBar(ScrollBar sb, int cursor, int clientSize, int currentSize, int increment, int pageIncrement) {
        // The position is computed from the bar's old selection and maximum before setValues
        // replaces them with the new scaled size.
        sb.setValues(computeScrollPosition(cursor, clientSize, currentSize, sb), 0, currentSize, clientSize, increment, pageIncrement);
    }

    private int computeScrollPosition(int cursor, int clientSize, int currentSize, ScrollBar sb) {
        int selection = sb.getSelection();
        int maximum = sb.getMaximum();
        if (maximum == 0) {
            return 0;
        }
        int viewportOffset = 0;
        if (maximum < clientSize) {
            viewportOffset = (clientSize - maximum) / 2;
        }
        // The old maximum is the previous scaled size, so the fraction places the cursor within
        // the old content. Selection 200, cursor 100 and maximum 1000 give 0.3, and a new size of
        // 2000 then yields 0.3 * 2000 - 100 = 500. A fraction outside 0 to 1 falls back to the
        // middle.
        double fraction = (double) (selection + viewportOffset + cursor) / maximum;
        if (fraction < 0 || fraction > 1) {
            fraction = 0.5;
        }
        return (int) (fraction * currentSize - cursor);
    }

    private void paint(Event e) {
        if (image == null) {
            return;
        }

        Rectangle bounds = image.getBounds();
        if (bounds.width == 0 || bounds.height == 0) {
            return;
        }

        Point size = scaledSize(bounds);
        Rectangle clientArea = canvas.getClientArea();
        int offsetX = computeScrollOffset(canvas.getHorizontalBar(), clientArea.width, size.x);
        int offsetY = computeScrollOffset(canvas.getVerticalBar(), clientArea.height, size.y);
        org.eclipse.swt.graphics.GC gc = e.gc;
        // Each checker cell becomes three pixels times the DPI factor, so at factor 1 one 32-cell
        // tile covers 96 pixels.
        int factor = WidgetUtils.getDpiFactorOf(canvas) * 3;
        drawTiled(-offsetX, -offsetY, size.x, size.y, gc, factor);
        // With interpolation off, zoomed pixels are drawn as sharp blocks.
        gc.setInterpolation(SWT.NONE);
        gc.drawImage(image, 0, 0, bounds.width, bounds.height, -offsetX, -offsetY, size.x, size.y);
    }

    private Point scaledSize(Rectangle rectangle) {
        int MAX_WIDTH = 16_383;
        // Caps the factor so the larger side stays within 16383 pixels. A 3000-pixel-wide image
        // allows at most 16383 / 3000 = 5, so exponent 3 is drawn at factor 5 instead of 8.
        int zoomFactorFitWidth = MAX_WIDTH / Math.max(rectangle.width, rectangle.height);
        int zoomFactor = Math.min(1 << zoomExponent, zoomFactorFitWidth);
        int width = rectangle.width * zoomFactor;
        int height = rectangle.height * zoomFactor;
        return new Point(width, height);
    }

    private int computeScrollOffset(ScrollBar sb, int clientSize, int currentSize) {
        if (currentSize <= clientSize) {
            // Content smaller than the client area gets a negative offset that centers it: size
            // 200 in a 500-pixel client gives -150, so drawing starts at x = 150 and the scroll
            // bar is ignored.
            return (currentSize - clientSize) / 2;
        }
        return sb.getSelection();
    }

    private void drawTiled(int x, int y, int width, int height, org.eclipse.swt.graphics.GC gc, int tileSize) {
        int checkerboardSize = checkerboard.getBounds().width;
        int scaledTileSize = checkerboardSize * tileSize;

        if (scaledTileSize < 1) {
            return;
        }

        // Clipping cuts the last row and column of tiles at the image edge, so the checkerboard
        // covers only the image area.
        gc.setClipping(x, y, width, height);
        for (int yOffset = 0; yOffset < height; yOffset += scaledTileSize) {
            for (int xOffset = 0; xOffset < width; xOffset += scaledTileSize) {
                gc.drawImage(
                    checkerboard,

                    0, 0,
                    checkerboardSize, checkerboardSize,

                    x + xOffset, y + yOffset,
                    scaledTileSize, scaledTileSize
                );
            }
        }
    }

    @NotNull
    private static Image createCheckerboard(int size, Display display) {
        Image image = new Image(display, size, size);
        org.eclipse.swt.graphics.GC gc = new org.eclipse.swt.graphics.GC(image);
        try {
            gc.setBackground(Colors.blendWithFactor(gc.getBackground(), gc.getForeground(), 0.2));
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // Pixels whose x + y is even get the color blended from the GC's default
                    // background and foreground; the others are left as created.
                    if ((x + y) % 2 == 0) {
                        gc.fillRectangle(x, y, 1, 1);
                    }
                }
            }
        } finally {
            gc.dispose();
        }
        return image;
    }
}
