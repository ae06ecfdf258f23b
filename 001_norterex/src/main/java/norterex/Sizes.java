package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Sizing hints that the layouts of this application read from each control, kept in the control's
 * data because the layout data belongs to the layouts:
 * <ul>
 * <li>a size hint, which replaces the measured preferred size; a component of SWT.DEFAULT is
 * measured for the other one, e.g. a width hint gives the height of a wrapping label at that
 * width; a width hint of 0 marks a control that may be narrower than its content</li>
 * <li>a minimum size, which the preferred size never falls below</li>
 * <li>margins, which are added around the preferred size and kept free when placing</li>
 * </ul>
 * Preferred sizes include the margins; placing takes them off again. SWT thread only.
 */
public final class Sizes {

    /**
     * The width of a size; HEIGHT gives the height.
     */
    public static final SizeMetric WIDTH = size -> size.x;
    public static final SizeMetric HEIGHT = size -> size.y;

    private static final String HINT_KEY = "norterex.sizes.hint";
    private static final String MINIMUM_KEY = "norterex.sizes.minimum";
    private static final String MARGINS_KEY = "norterex.sizes.margins";
    private static final String CACHE_KEY = "norterex.sizes.cache";

    /**
     * Width of wrapping labels that get no other width, in pixels at 100 % scaling.
     */
    private static final int DEFAULT_WRAP_WIDTH = 400;

    private Sizes() {
    }

    // ---------------------------------------------------------------------------------------
    // Size hint

    public static void setSizeHint(@NotNull Control control, @Nullable Point hint) {
        // A copy is stored, so later changes to the caller's Point have no effect; the cached size
        // is dropped because the hint changes it.
        control.setData(HINT_KEY, hint != null ? new Point(hint.x, hint.y) : null);
        clearCachedSize(control);
    }

    @Nullable
    public static Point getSizeHint(@NotNull Control control) {
        Point hint = (Point) control.getData(HINT_KEY);
        // A copy, so callers cannot change the stored hint.
        return hint != null ? new Point(hint.x, hint.y) : null;
    }

    public static void setHint(@NotNull Control control, @Nullable Point hint) {
        setSizeHint(control, hint);
    }

    public static void setSize(@NotNull Control control, @Nullable Point size) {
        setSizeHint(control, size);
    }

    public static void setPreferredSize(@NotNull Control control, @Nullable Point size) {
        setSizeHint(control, size);
    }

    public static void setSpacerSize(@NotNull Control control, @NotNull Point size) {
        setSizeHint(control, size);
    }

    public static void applySizeHint(@NotNull Control control, @Nullable Point hint) {
        setSizeHint(control, hint);
    }

    public static void applyPreferredSize(@NotNull Control control, @Nullable Point size) {
        setSizeHint(control, size);
    }

    public static void applyComputedSize(@NotNull Control control, @NotNull Point size) {
        setSizeHint(control, size);
    }

    public static void applyPointSize(@NotNull Control control, @NotNull Point size) {
        setSizeHint(control, size);
    }

    public static void applySize(@NotNull Control control, @Nullable Point size) {
        setSizeHint(control, size);
    }

    /**
     * The preferred size given by a size hint, margins included, or null without a hint.
     */
    @Nullable
    public static Point explicitSize(@NotNull Control control) {
        return getSizeHint(control) != null ? computeSize(control, false) : null;
    }

    /**
     * The size from the size hint if there is one, otherwise the preferred size.
     */
    @NotNull
    public static Point fixedSize(@NotNull Control control) {
        Point size = computeSize(control, false);
        // a toolbar keeps only its trailing drop-down, into which its other items overflow
        DropDownItem trailing = control instanceof Toolbar toolbar ? toolbar.findTrailingDropDown() : null;
        if (trailing != null) {
            size.x = trailing.getPreferredWidth();
        }
        return size;
    }

    // ---------------------------------------------------------------------------------------
    // Minimum size

    public static void setMinimumSize(@NotNull Control control, @Nullable Point size) {
        control.setData(MINIMUM_KEY, size != null ? new Point(size.x, size.y) : null);
        clearCachedSize(control);
    }

    public static void applyMinimumSize(@NotNull Control control, @Nullable Point size) {
        setMinimumSize(control, size);
    }

    /**
     * The minimum size if one is set, otherwise the preferred size, which the control then needs
     * at least.
     */
    @NotNull
    public static Point getMinimumSize(@NotNull Control control) {
        Point minimum = (Point) control.getData(MINIMUM_KEY);
        if (minimum == null) {
            // The preferred size already includes the margins.
            return computeSize(control, false);
        }
        Margins margins = marginsOf(control);
        // Margins are added like for the preferred size; e.g. minimum width 100 with margins 5 and
        // 5 gives 110.
        return new Point(minimum.x + margins.left + margins.right, minimum.y + margins.top + margins.bottom);
    }

    // ---------------------------------------------------------------------------------------
    // Margins

    public static void setMargins(@NotNull Control control, @Nullable Margins margins) {
        control.setData(MARGINS_KEY, margins);
        clearCachedSize(control);
    }

    @NotNull
    public static Margins marginsOf(@NotNull Control control) {
        Margins margins = (Margins) control.getData(MARGINS_KEY);
        // EMPTY stands in for no margins, so callers never get null.
        return margins != null ? margins : Margins.EMPTY;
    }

    // ---------------------------------------------------------------------------------------
    // Preferred size

    /**
     * The preferred size with margins: the size hint, or else the measured size, not below the
     * minimum size. A composite's measured size is cached until flushCache is set or the hints
     * change; other controls are measured anew, so a label measures the text it was last given.
     */
    @NotNull
    public static Point computeSize(@NotNull Control control, boolean flushCache) {
        Point size;
        Point hint = (Point) control.getData(HINT_KEY);
        // A hint with both components set is used as it is, without measuring.
        if (hint != null && hint.x != SWT.DEFAULT && hint.y != SWT.DEFAULT) {
            size = new Point(hint.x, hint.y);
        }
        else {
            // Only composites read the cache; flushCache always measures anew.
            Point cached = flushCache || !(control instanceof Composite) ? null : (Point) control.getData(CACHE_KEY);
            if (cached != null) {
                size = new Point(cached.x, cached.y);
            }
            else {
                // A partial hint goes to the control, so the other component is measured for it.
                size = hint != null
                       ? control.computeSize(hint.x, hint.y, flushCache)
                       : control.computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache);
                control.setData(CACHE_KEY, new Point(size.x, size.y));
            }
        }

        // The minimum applies before the margins; e.g. measured 80x20, minimum 100x0 and margins
        // of 4 on each side give 108x28.
        Point minimum = (Point) control.getData(MINIMUM_KEY);
        if (minimum != null) {
            size.x = Math.max(size.x, minimum.x);
            size.y = Math.max(size.y, minimum.y);
        }

        Margins margins = marginsOf(control);
        size.x += margins.left + margins.right;
        size.y += margins.top + margins.bottom;
        return size;
    }

    @NotNull
    public static Point computeSize(@NotNull Control control) {
        return computeSize(control, false);
    }

    @NotNull
    public static Point preferredSize(@NotNull Control control, boolean flushCache) {
        return computeSize(control, flushCache);
    }

    @NotNull
    public static Point preferredSize(@NotNull Control control) {
        return computeSize(control, false);
    }

    @NotNull
    public static Point computePreferredSize(@NotNull Control control, boolean flushCache) {
        return computeSize(control, flushCache);
    }

    @NotNull
    public static Point computePreferredSize(@NotNull Control control) {
        return computeSize(control, false);
    }

    @NotNull
    public static Point getPreferredSize(@NotNull Control control) {
        return computeSize(control, false);
    }

    @NotNull
    public static Point getSize(@NotNull Control control) {
        return computeSize(control, false);
    }

    @NotNull
    public static Point measure(@NotNull Control control, boolean flushCache) {
        return computeSize(control, flushCache);
    }

    @NotNull
    public static Point measure(@NotNull Control control) {
        return computeSize(control, false);
    }

    /**
     * The size that the control's content needs, ignoring all hints, e.g. the whole text of a
     * label that may be shown truncated.
     */
    @NotNull
    public static Point computeLabelSize(@NotNull Control control) {
        // Flushes the control's own cache so the current content is measured.
        return control.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
    }

    public static void clearCachedSize(@NotNull Control control) {
        control.setData(CACHE_KEY, null);
    }

    /**
     * Measures the content again and lays the control out anew.
     */
    public static void reflow(@NotNull Control control) {
        clearCachedSize(control);
        control.requestLayout();
    }

    /**
     * Drops the size hint, so the control is sized by its content again, and lays it out anew.
     */
    public static void fitToContent(@NotNull Control control) {
        setSizeHint(control, null);
        control.requestLayout();
    }

    // ---------------------------------------------------------------------------------------
    // Hints for common cases

    /**
     * Resets the control to the default sizing: no size hint, no minimum size, no margins.
     */
    public static void applyDefaults(@NotNull Control control) {
        control.setData(HINT_KEY, null);
        control.setData(MINIMUM_KEY, null);
        control.setData(MARGINS_KEY, null);
        clearCachedSize(control);
    }

    public static void applyDefaultLayout(@NotNull Control control) {
        applyDefaults(control);
    }

    public static void initGridData(@NotNull Control control) {
        applyDefaults(control);
    }

    public static void apply(@NotNull Control control) {
        applyDefaults(control);
    }

    public static void applyLayout(@NotNull Control control) {
        applyDefaults(control);
    }

    public static void configureTextWidget(@NotNull Control control) {
        applyDefaults(control);
    }

    /**
     * Keeps the current preferred size, e.g. measured for sample content that is replaced
     * afterwards.
     */
    public static void autoSize(@NotNull Control control) {
        // Measured without hints, so an earlier hint does not feed into the new one.
        setSizeHint(control, computeLabelSize(control));
    }

    public static void configureText(@NotNull Control control) {
        autoSize(control);
    }

    /**
     * Keeps the current preferred width; the height still follows the content.
     */
    public static void fixWidth(@NotNull Control control) {
        setSizeHint(control, new Point(computeLabelSize(control).x, SWT.DEFAULT));
    }

    /**
     * Lets the control be narrower than its content, e.g. a label whose text changes or is cut.
     */
    public static void configureLabel(@NotNull Control control) {
        // A width of 0 is the mark that canShrink checks.
        setSizeHint(control, new Point(0, SWT.DEFAULT));
    }

    public static void applyMinimumWidth(@NotNull Control control) {
        configureLabel(control);
    }

    /**
     * Whether the control's parent may be narrower than its content, see
     * {@link #configureLabel(Control)}.
     */
    public static boolean canShrink(@NotNull Control control) {
        Control parent = control.getParent();
        Point hint = parent != null ? (Point) parent.getData(HINT_KEY) : null;
        // Looks at the parent's hint, not the control's own.
        return hint != null && hint.x == 0;
    }

    /**
     * Takes no space until it gets a size hint or its defaults again.
     */
    public static void collapse(@NotNull Control control) {
        setSizeHint(control, new Point(0, 0));
    }

    /**
     * Gives a wrapping label the default wrap width; its height follows the text.
     */
    public static void applyWidthHint(@NotNull Control control) {
        // Scaled for the screen; e.g. a factor of 2 gives 800 pixels.
        setSizeHint(control, new Point(DEFAULT_WRAP_WIDTH * WidgetUtils.getDpiFactorOf(control), SWT.DEFAULT));
    }

    public static void setDefaultWidth(@NotNull Control control) {
        applyWidthHint(control);
    }

    /**
     * The preferred size of a window, not larger than the client area of its monitor.
     */
    @NotNull
    public static Point defaultSizeOf(@NotNull Shell shell) {
        Point size = computeSize(shell, false);
        Monitor monitor = shell.getMonitor();
        if (monitor != null) {
            Rectangle area = monitor.getClientArea();
            // Clamped on each axis on its own, so a window that is only too tall keeps its width.
            size.x = Math.min(size.x, area.width);
            size.y = Math.min(size.y, area.height);
        }
        return size;
    }

    /**
     * Scrolls by one line of the font per arrow click and by one client area per page.
     */
    public static void configureScrolling(@NotNull ScrolledComposite scrolled) {
        // The GC holds native resources, so it is disposed even when reading the metrics fails.
        GC gc = new GC(scrolled);
        int lineHeight;
        try {
            lineHeight = gc.getFontMetrics().getHeight();
        }
        finally {
            gc.dispose();
        }
        ScrollBar vertical = scrolled.getVerticalBar();
        if (vertical != null) {
            vertical.setIncrement(lineHeight);
        }
        ScrollBar horizontal = scrolled.getHorizontalBar();
        if (horizontal != null) {
            horizontal.setIncrement(lineHeight);
        }
        scrolled.addListener(SWT.Resize, event -> {
            Rectangle area = scrolled.getClientArea();
            if (vertical != null) {
                vertical.setPageIncrement(Math.max(lineHeight, area.height - lineHeight));
            }
            if (horizontal != null) {
                horizontal.setPageIncrement(Math.max(lineHeight, area.width - lineHeight));
            }
        });
    }

    public static void setupScrolling(@NotNull ScrolledComposite scrolled) {
        configureScrolling(scrolled);
    }

    @NotNull
    public static Point getCaretLocation(@NotNull StyledText text) {
        // The location is relative to the text widget.
        return text.getLocationAtOffset(text.getCaretOffset());
    }

    /**
     * The layout data of the control, which belongs to the layout of its parent.
     */
    @Nullable
    public static Object getLayoutData(@NotNull Control control) {
        return control.getLayoutData();
    }

    // ---------------------------------------------------------------------------------------
    // Placing

    /**
     * Sets the bounds of the control inside the given area, keeping its margins free.
     */
    public static void setBounds(int x, int y, int width, int height, @NotNull Control control) {
        Margins margins = marginsOf(control);
        // Width and height do not go below 0 when the margins are larger than the area.
        control.setBounds(x + margins.left, y + margins.top,
            Math.max(width - margins.left - margins.right, 0),
            Math.max(height - margins.top - margins.bottom, 0));
    }

    public static void place(int x, int y, int width, int height, @NotNull Control control) {
        setBounds(x, y, width, height, control);
    }

    public static void placeControl(int x, int y, int width, int height, @NotNull Control control) {
        setBounds(x, y, width, height, control);
    }

    /**
     * Places a control of the given preferred size inside the area, aligned on both axes; the
     * vertical alignment comes first, as the layouts pass them.
     */
    public static void place(@NotNull Control control, int preferredWidth, int preferredHeight,
        int x, int y, int width, int height, @NotNull Alignment vertical, @NotNull Alignment horizontal
    ) {
        Rectangle bounds = alignedBounds(preferredWidth, preferredHeight, x, y, width, height, vertical, horizontal);
        setBounds(bounds.x, bounds.y, bounds.width, bounds.height, control);
    }

    public static void placeAligned(@NotNull Control control, int preferredWidth, int preferredHeight,
        int x, int y, int width, int height, @NotNull Alignment vertical, @NotNull Alignment horizontal
    ) {
        place(control, preferredWidth, preferredHeight, x, y, width, height, vertical, horizontal);
    }

    /**
     * The bounds of something of the preferred size inside the area: FILL takes the whole extent,
     * the other alignments the preferred extent (at most the area's) at the start, centered or at
     * the end. Example: width 30 in an area from 10 to 110, CENTER, gives x 45. The vertical
     * alignment comes first, as GridBuilder's cells hold them (see its layoutNested).
     */
    @NotNull
    public static Rectangle alignedBounds(int preferredWidth, int preferredHeight,
        int x, int y, int width, int height, @NotNull Alignment vertical, @NotNull Alignment horizontal
    ) {
        // Horizontal alignment goes with the width and vertical with the height, whatever order
        // the parameters come in.
        int[] h = align(preferredWidth, x, width, horizontal);
        int[] v = align(preferredHeight, y, height, vertical);
        return new Rectangle(h[0], v[0], h[1], v[1]);
    }

    private static int[] align(int preferred, int start, int available, @NotNull Alignment alignment) {
        if (alignment == Alignment.FILL) {
            return new int[]{start, available};
        }
        // The extent is at most the available one; e.g. preferred 150 in an area of 100 gives 100.
        int extent = Math.min(preferred, available);
        switch (alignment) {
            case CENTER:
                // Example: width 30 in an area from 10 to 110 gives 10 + (100 - 30) / 2 = 45.
                return new int[]{start + (available - extent) / 2, extent};
            case END:
                // Example: width 30 in an area from 10 to 110 gives 10 + 100 - 30 = 80.
                return new int[]{start + available - extent, extent};
            default:
                // Every other alignment places the extent at the start.
                return new int[]{start, extent};
        }
    }
}
