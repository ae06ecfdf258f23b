/*
 * Places two ImageViewer canvases side by side, with a one-pixel gap painted in the control color
 * between them. A MOD1 wheel step on either viewer sets both zooms to the same new value.
 * Selecting a different path resets zoom on both, while reselecting the same path keeps it.
 */
package norterex;

import java.util.function.IntConsumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DualImageView {
    private final Composite container;
    private final ImageViewer leftView;
    private final ImageViewer rightView;

    @Nullable
    private FsPath current;

    public DualImageView(final DiffColorScheme colors, Composite parent) {
        container = new Composite(parent, SWT.NO_BACKGROUND | SWT.NO_FOCUS);

        FillLayout layout = new FillLayout();
        layout.spacing = 1;
        container.setLayout(layout);

        leftView = new ImageViewer(container);
        rightView = new ImageViewer(container);

        container.addListener(SWT.Paint, e -> {
            // FillLayout puts the first child at x = 0, so the gap column starts at that child's
            // width.
            Point size = container.getChildren()[0].getSize();
            e.gc.setBackground(colors.getControlColor(container));
            e.gc.fillRectangle(size.x, 0, 1, size.y);
        });

        final IntConsumer zoomListener = d -> {
            // Both views are always set together, so the left zoom stands for both; setZoom clamps
            // the sum.
            int z = leftView.getZoom() + d;
            leftView.setZoom(z);
            rightView.setZoom(z);
        };

        leftView.addWheelListener(zoomListener);
        rightView.addWheelListener(zoomListener);
    }

    public Control getControl() {
        return container;
    }

    public void setSelection(@NotNull ImagePair selection) {
        // After construction or clear, current is null, so the next selection counts as a file
        // change and resets zoom.
        boolean fileChanged = !selection.path.equals(current);

        current = selection.path;
        leftView.setImage(selection.left, fileChanged);
        rightView.setImage(selection.right, fileChanged);
    }

    public void clear() {
        current = null;
        leftView.setImage(null, true);
        rightView.setImage(null, true);
    }
}
