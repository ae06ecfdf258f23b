/*
 * Static SWT helpers for placing shells on monitors, finding and moving keyboard focus, deriving a
 * DPI scale factor, picking selection and link colors, and producing debug dumps of controls,
 * monitors and system colors. Shell placement works in stages: it finds a monitor, takes that
 * monitor's work area, centers a rectangle in it, and then clamps the result back onto the screen.
 * Focus helpers all share one depth-first walk, collectFocusable with collectFocusableControl,
 * which visits a parent before its children. The only mutable shared state is cachedDpiFactor. The
 * color ratios and flags are read from properties once, when the class is loaded.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WidgetUtils {

    private static final Logger2 log = Log.getLogger("q.ui.utils");

    /**
     * Fraction in the range 0..1 of the selection color mixed over the list background for
     * selected rows. The platform default passed to resolveValue is 25 on Windows, 33 on Linux and
     * 100 otherwise, and it is divided by 100 and clamped.
     */
    private static final double selectionRatio = RangeUtils.clamp(0, new SelectionFocusedColorProp().resolveValue(Platform2.isWindows() ? 25 : Platform2.isLinux() ? 33 : 100) / 100d, 1);
    /**
     * Fraction in the range 0..1 of the list foreground mixed into the background for unselected
     * contrast, clamped the same way.
     */
    private static final double mixRatio = RangeUtils.clamp(0, new SelectionUnfocusedColorProp().getValue() / 100d, 1);

    /**
     * True on macOS and Linux only, judged by platform alone.
     */
    public static final boolean useDarkTheme = Platform2.isMacOs() || Platform2.isLinux();

    public static final boolean dpiScalingDisabled = new DpiAutoScalingProp().setValue(useDarkTheme);

    /**
     * Optional override for the computed DPI factor; computeDpiFactor passes its clamped result
     * through resolveValue.
     */
    private static final IntegerProperty dpiFactorProperty = new DpiFactorProperty();

    /**
     * Pixels a shell may extend past its monitor's work area before fitBoundsToScreen moves it
     * back inside.
     */
    private static final IntegerProperty boundsMarginProperty = new AllowedMonitorOutsetProperty();

    /**
     * When this system property is true, shouldPreserveFocus honors the link stored by
     * setFocusPreservingControl; by default that link is ignored.
     */
    private static final boolean focusPreservingControl = SystemProperties.getBoolean("gui.supportFocusPreservingControl", false);

    /**
     * Zero means the factor has not been computed yet; getDpiFactor fills it on first use and
     * keeps it for every later display.
     */
    private static int cachedDpiFactor = 0;

    //region Size/pos/bounds

    public static void centerShell(@NotNull Shell shell) {
        // A shell with a parent is centered over the parent's bounds; a top-level shell is
        // centered in the work area of the monitor getActiveMonitor picks.
        Composite parent = shell.getParent();
        Rectangle parentBounds;
        if (parent != null)
            parentBounds = parent.getBounds();
        else {
            Monitor monitor = getActiveMonitor(shell.getDisplay());
            parentBounds = getMonitorWorkArea(monitor);
        }
        centerShellIn(shell, parentBounds);
    }

    public static Rectangle getMonitorWorkArea(Monitor monitor) {
        Rectangle bounds = monitor.getBounds();
        // Client area is intersected with the full bounds so the work area never reaches past the
        // monitor.
        Rectangle workArea = monitor.getClientArea().intersection(bounds);
        // An empty intersection, such as a platform reporting no usable client area, falls back to
        // the whole monitor instead of a 0x0 area.
        if (workArea.width == 0 && workArea.height == 0)
            return bounds;
        return workArea;
    }

    /** @return the monitor showing all visible shells, otherwise the one nearest to the cursor */
    public static Monitor getActiveMonitor(Display display) {
        Monitor activeMonitor = null;
        for (Shell shell: display.getShells()) {
            // Hidden and minimized shells are skipped so they cannot tie the result to a monitor
            // nobody is looking at.
            if (!shell.isVisible() || shell.getMinimized())
                continue;
            Monitor monitor = getMonitorNear(display, getRectCenter(shell.getBounds()));
            if (activeMonitor == null)
                activeMonitor = monitor;
            else if (!activeMonitor.equals(monitor)) {
                // Shells are spread over at least two monitors, so no single monitor wins and the
                // cursor decides.
                activeMonitor = null;
                break;
            }
        }
        if (activeMonitor != null)
            return activeMonitor;
        // Also reached when there are no visible shells at all.
        return getMonitorNear(display, display.getCursorLocation());
    }

    public static void centerShellIn(@NotNull Shell shell, @NotNull Rectangle parentBounds) {
        // The shell keeps its current size; only its position is computed, then adjusted to stay
        // on screen.
        Rectangle rect = centeredRect(parentBounds, shell.getSize());
        positionShellIn(shell, rect);
    }

    @NotNull
    public static Rectangle centeredRect(@NotNull Rectangle rect, @NotNull Point size) {
        return new Rectangle(
                rect.x + (rect.width - size.x) / 2,
                rect.y + (rect.height - size.y) / 2,
                size.x, size.y
        );
    }

    /**
     * Horizontally centered, but placed one third of the way down instead of halfway. For a parent
     * 0,0 600x600 and a shell 200x300 the result is (200, 100).
     */
    public static Point topCenterPoint(@NotNull Point shellSize, @NotNull Rectangle parentBounds) {
        return new Point(
                parentBounds.x + (parentBounds.width - shellSize.x) / 2,
                parentBounds.y + (parentBounds.height - shellSize.y) / 3
        );
    }

    public static void positionShellIn(@NotNull Shell shell, @NotNull Rectangle bounds) {
        // The monitor is chosen from the center of the target bounds, so a shell mostly on one
        // monitor is fitted to that monitor.
        Point boundsCenter = new Point(
                bounds.x + bounds.width / 2,
                bounds.y + bounds.height / 2
        );
        shell.setBounds(fitBoundsToScreen(bounds, boundsCenter, shell.getDisplay()));
    }

    public static Point getRectCenter(@NotNull Rectangle r) {
        return new Point(
                r.x + r.width / 2,
                r.y + r.height / 2
        );
    }

    /**
     * Same as positionShellIn's fitting, but it returns the rectangle instead of applying it.
     */
    public static Rectangle fitRectToDisplay(Rectangle r, Display display) {
        return fitBoundsToScreen(r, getRectCenter(r), display);
    }

    /**
     * The rectangle is kept unchanged while it lies inside the monitor's work area grown by
     * boundsMarginProperty on every side. Otherwise it is clamped to the work area itself, not to
     * the grown one.
     */
    private static Rectangle fitBoundsToScreen(Rectangle r, Point boundsCenter, Display display) {
        Rectangle maxBounds = getMonitorBoundsAt(boundsCenter, display);
        Log.getLogger("q.ui").debug("maxBounds " + maxBounds);
        int sz = boundsMarginProperty.getValue();
        if (containsRect(r, inflateRect(maxBounds, sz, sz)))
            return r;
        else
            return clampRectInside(r, maxBounds);
    }

    private static Rectangle inflateRect(Rectangle rc, int dx, int dy) {
        // Grows the rectangle by dx and dy on each side; negative values shrink it.
        return new Rectangle(rc.x - dx, rc.y - dy, rc.width + 2 * dx, rc.height + 2 * dy);
    }

    /**
     * Edges are inclusive, so a rectangle that exactly matches bounds counts as contained.
     */
    private static boolean containsRect(Rectangle rc, Rectangle bounds) {
        return rc.x >= bounds.x && rc.y >= bounds.y
                && rc.x + rc.width <= bounds.x + bounds.width && rc.y + rc.height <= bounds.y + bounds.height;
    }

    /**
     * Moves p without resizing it. It first pulls the right and bottom edges inside, then the left
     * and top, so when p is larger than parent the left and top edges stay aligned with the
     * parent.
     */
    public static Rectangle clampRectInside(@NotNull Rectangle p, @NotNull Rectangle parent) {
        int x = p.x;
        int y = p.y;
        // Example: p at 90,10 sized 20x20 in parent 0,0 100x100 gives x = min(110, 100) - 20 = 80;
        // y stays 10.
        x = Math.min(x + p.width, parent.x + parent.width)  - p.width;
        y = Math.min(y + p.height, parent.y + parent.height) - p.height;
        x = Math.max(x, parent.x);
        y = Math.max(y, parent.y);
        // The input object is returned as is when nothing moved, so callers can compare by
        // identity.
        if (x == p.x && y == p.y)
            return p;
        else
            return new Rectangle(x, y, p.width, p.height);
    }

    /**
     * Must be called on the SWT thread. Walks every ancestor, and each CardPanel on the way shows
     * the card that leads down to the control, so nested card panels all reveal it.
     */
    public static void notifyParentsOf(@NotNull Control control) {
        DisplayManager.checkSwtThread();
        Composite parent = control.getParent();
        while (parent != null) {
            if (parent instanceof CardPanel) {
                CardPanel cardPanel = (CardPanel)parent;
                cardPanel.showCard(control);
            }
            // control advances with parent, so each CardPanel is given its own direct child on the
            // path rather than the original control.
            control = parent;
            parent = control.getParent();
        }
    }

    @Nullable
    public static Control findFirstFocusable(Control from) {
        // Read-only text fields are excluded here, and from itself is tested before its
        // descendants.
        return findFirstFocusableFrom(from, false);
    }

    @Nullable
    public static Control findFirstFocusableIn(Composite comp) {
        // Only descendants of comp are considered, never comp itself; read-only text fields are
        // excluded.
        return findFirstFocusableChild(comp, false);
    }

    @NotNull
    public static List getFocusableControls(@NotNull Composite comp, boolean includeReadOnly) {
        List controls = new ArrayList();
        collectFocusable(comp, includeReadOnly, controls);
        return controls;
    }

    @Nullable
    private static Control findFirstFocusableFrom(Control from, boolean includeReadOnly) {
        List collected = new ArrayList();
        collectFocusableControl(from, includeReadOnly, collected);
        // The first match in pre-order wins, so an earlier sibling or an ancestor beats a deeper
        // control.
        return collected.size() > 0 ? (Control)collected.getFirst() : null;
    }

    @Nullable
    private static Control findFirstFocusableChild(Composite parent, boolean includeReadOnly) {
        List collected = new ArrayList();
        collectFocusable(parent, includeReadOnly, collected);
        return collected.size() > 0 ? (Control)collected.getFirst() : null;
    }

    @Nullable
    public static Control getFocusedControlIn(Shell shell) {
        Display display = shell.getDisplay();
        Control focused = display.getFocusControl();
        // Read-only text counts as focusable here; a focused control of another kind, such as a
        // label-like control, yields null.
        if (focused == null || !isFocusableControl(focused, true))
            return null;
        Control ctrl = focused;
        // The parent chain is followed across nested shells, so focus inside a child shell of this
        // shell also counts.
        while (ctrl != null) {
            if (ctrl == shell)
                return focused;
            ctrl = ctrl.getParent();
        }
        return null;
    }

    public static void restoreFocus(Control control) {
        Control ctl;
        // Focus already somewhere inside the control, read-only fields included, is left where it
        // is.
        if (hasFocusWithin(control, true)) {
            if (!Platform2.isMacOs())
                return;
            // On macOS focus the currently focused control again
            ctl = control.getDisplay().getFocusControl();
        }
        else
            ctl = findFirstFocusableFrom(control, true);
        if (ctl != null)
            ctl.setFocus();
    }

    public static void setFocusLater(Control control) {
        Control ctl = findFirstFocusableFrom(control, true);
        // The target is chosen now, but focusing is deferred; nothing is queued when the target or
        // anything inside control already has focus.
        if (ctl != null && !ctl.isFocusControl() && !hasFocusWithin(control, true))
            DisplayManager.asyncExec(() -> {
                // Checked again when the runnable runs, because focus may have moved into control
                // in the meantime, and that focus should not be stolen.
                if (hasFocusWithin(control, true))
                    return;
                ctl.setFocus();
            });
    }

    public static void focusIfVisible(Control control) {
        // Focus is restored when the shell is hidden, when no control has focus at all
        // (isSameShellFocused returns null), or when focus is in the same shell. It is left alone
        // only when another shell's control is focused.
        if (!control.getShell().isVisible() || !Boolean.FALSE.equals(isSameShellFocused(control)))
            restoreFocus(control);
    }

    @Nullable
    private static Boolean isSameShellFocused(Control control) {
        Control focusedControl = control.getDisplay().getFocusControl();
        if (focusedControl == null)
            return null;
        return focusedControl.getShell() == control.getShell();
    }

    /** Set minimum text width in characters
     * @param textWidth number of characters */
    public static void setTextWidthChars(int textWidth, @NotNull Text text) {
        // textWidth 0 removes the size hint so the default size applies again.
        Assertions.assertTrue(textWidth >= 0);

        if (textWidth == 0)
            Sizes.setSizeHint(text, null);
        else {
            GC gc = new GC(text);
            int digitWidth;
            try {
                // Width comes from measuring textWidth wide 'm' glyphs, plus 10 extra pixels
                // below; the GC is disposed in finally even when measuring fails.
                digitWidth = gc.stringExtent(StringUtils.padEnd("", textWidth, 'm')).x;
            }
            finally {
                gc.dispose();
            }
            int extraWidth = 10;

            // Height is kept from the control's current size so only the width hint changes.
            Point size = Sizes.getSize(text);
            Sizes.applySizeHint(text, new Point(digitWidth + extraWidth, size.y));
        }
    }

    /** Set minimum text width in characters
     * @param textWidth number of characters */
    public static void setComboWidthChars(int textWidth, @NotNull Combo combo) {
        // Same calculation as setTextWidthChars, applied to a Combo.
        Assertions.assertTrue(textWidth >= 0);

        if (textWidth == 0)
            Sizes.setSizeHint(combo, null);
        else {
            GC gc = new GC(combo);
            int digitWidth;
            try {
                digitWidth = gc.stringExtent(StringUtils.padEnd("", textWidth, 'm')).x;
            }
            finally {
                gc.dispose();
            }
            int extraWidth = 10;

            Point size = Sizes.getSize(combo);
            Sizes.applySizeHint(combo, new Point(digitWidth + extraWidth, size.y));
        }
    }

    @NotNull
    public static Rectangle getMonitorBoundsAt(@NotNull Point origin, @NotNull Display display) {
        Monitor monitor = getMonitorNear(display, origin);
        return getMonitorWorkArea(monitor);
    }

    private static Monitor getMonitorNear(Display display, Point origin) {
        // Starts from the first monitor so a result exists even if every distance is
        // Integer.MAX_VALUE.
        int minDist2 = Integer.MAX_VALUE;
        Monitor nearestMonitor = display.getMonitors()[0];
        for (Monitor monitor: display.getMonitors()) {
            Rectangle b = getMonitorWorkArea(monitor);
            // The first monitor whose work area contains the point wins outright; otherwise the
            // monitor whose work-area center is nearest by squared distance is chosen.
            if (b.contains(origin))
                return monitor;
            int dx = b.x + b.width / 2 - origin.x;
            int dy = b.y + b.height / 2 - origin.y;
            int dist2 = dx * dx + dy * dy;
            if (dist2 < minDist2) {
                minDist2 = dist2;
                nearestMonitor = monitor;
            }
        }
        return nearestMonitor;
    }

    public static Point maxPoint(@NotNull Point p0, @NotNull Point p1) {
        return new Point(
                Math.max(p0.x, p1.x),
                Math.max(p0.y, p1.y)
        );
    }

    public static boolean isFullyVisible(@NotNull Control control) {
        // Checks each control's own visible flag up the chain, so any hidden ancestor makes the
        // result false.
        Control ctrl = control;
        while (ctrl != null) {
            if (!ctrl.isVisible())
                return false;
            ctrl = ctrl.getParent();
        }
        return true;
    }

    /** @return the deepest visible control at the given position relative to {@code composite} */
    @Nullable
    public static Control findControlAt(@NotNull Composite composite, int x, int y) {
        // Children are tested in getChildren order and the first hit wins, so overlapping siblings
        // resolve to the earlier one.
        for (Control child: composite.getChildren()) {
            if (!child.getVisible())
                continue;
            Rectangle bounds = child.getBounds();
            if (bounds.contains(x, y)) {
                if (child instanceof Composite) {
                    // Coordinates are shifted into the child's space; a composite with no matching
                    // descendant is returned itself.
                    Control found = findControlAt((Composite)child, x - bounds.x, y - bounds.y);
                    if (found != null)
                        return found;
                }
                return child;
            }
        }
        return null;
    }

    public static double distance(Point p0, Point p1) {
        int dx = p0.x - p1.x;
        int dy = p0.y - p1.y;
        // Euclidean distance in pixels; for (0,0) and (3,4) this is 5.0.
        return Math.sqrt(dx * dx + dy * dy);
    }

    //endregion

    //region Composition

    private static void collectFocusable(Composite composite, boolean includeReadOnly, Collection focusable) {
        // A SashPane with a maximized control exposes only that control's subtree, since the other
        // panes are not shown.
        if (composite instanceof SashPane) {
            Control maximizedControl = ((SashPane)composite).getMaximizedControl();
            if (maximizedControl != null) {
                collectFocusableControl(maximizedControl, includeReadOnly, focusable);
                return;
            }
        }
        for (Control control: composite.getChildren())
            collectFocusableControl(control, includeReadOnly, focusable);
    }

    private static void collectFocusableControl(Control control, boolean includeReadOnly, Collection focusable) {
        // Disabled or hidden controls prune their whole subtree, so nothing under them is
        // collected.
        if (!control.getEnabled())
            return;
        if (!control.getVisible())
            return;
        // The control itself is added before its children are walked, giving pre-order.
        if (isFocusableControl(control, includeReadOnly))
            focusable.add(control);
        if (control instanceof Composite)
            collectFocusable((Composite)control, includeReadOnly, focusable);
    }

    private static boolean isFocusableControl(Control control, boolean includeReadOnly) {
        // Controls implementing Enablement decide by isActive, ahead of every type check below.
        if (control instanceof Enablement)
            return ((Enablement)control).isActive();
        if (control instanceof Button) {
            // Only the selected radio button counts, so focus lands on the checked option of a
            // group.
            if ((control.getStyle() & SWT.RADIO) != 0)
                return ((Button)control).getSelection();
            return true;
        }
        if (control instanceof Combo)
            return true;
        if (control instanceof Text) {
            // Read-only text is included only when the caller asks for it; Combo, Table and Tree
            // are always included.
            return includeReadOnly || ((Text)control).getEditable();
        }
        if (control instanceof StyledText) {
            return includeReadOnly || ((StyledText)control).getEditable();
        }
        if (control instanceof Table)
            return true;
        if (control instanceof Tree)
            return true;
        return false;
    }

    public static boolean hasFocusWithin(Control control, boolean includeReadonly) {
        Control focusControl = control.getDisplay().getFocusControl();
        // A focused control that isFocusableControl rejects, for example an unselected radio,
        // reports false even when it is inside control.
        if (focusControl == null || !isFocusableControl(focusControl, includeReadonly))
            return false;
        while (focusControl != null) {
            if (focusControl == control)
                return true;
            focusControl = focusControl.getParent();
        }
        return false;
    }

    /** Returns <code>true</code> if the currently focused control is {@code control} or its child */
    public static boolean isFocusOwnedBy(Control control) {
        Control ctrl = control.getDisplay().getFocusControl();
        // The walk stops at a Shell, so focus in a child shell is not owned by a control in the
        // parent shell, unlike hasFocusWithin.
        while (ctrl != null && ctrl != control && !(ctrl instanceof Shell))
            ctrl = ctrl.getParent();
        return ctrl == control;
    }

    /** @return all the direct children of {@code comp} control, which could own focus */
    public static Control[] getFocusableChildren(Composite comp) {
        Control[] allChildren = comp.getChildren();
        // Only direct children are returned, but each child qualifies if anything in its subtree
        // could take focus.
        List focusable = new ArrayList(allChildren.length);
        for (Control child: allChildren)
            if (hasFocusableContent(child))
                focusable.add(child);
        return (Control[]) focusable.toArray(new Control[0]);
    }

    private static boolean hasFocusableContent(Control ctrl) {
        // A control with SWT.NO_FOCUS style is rejected together with its whole subtree.
        if ((ctrl.getStyle() & SWT.NO_FOCUS) != 0) return false;

        // This set also accepts DateTime and ignores editability and enablement, so it differs
        // from isFocusableControl.
        if ((ctrl instanceof Button)
                || (ctrl instanceof Combo)
                || (ctrl instanceof DateTime)
                || (ctrl instanceof Table)
                || (ctrl instanceof Text)
                || (ctrl instanceof Tree))
            return true;
        if (ctrl instanceof Composite) {
            for (Control child: ((Composite)ctrl).getChildren())
                if (hasFocusableContent(child))
                    return true;
        }
        return false;
    }

    public static boolean hasFocusInside(Composite comp) {
        Control focus = comp.getDisplay().getFocusControl();
        if (focus == null)
            return false;
        // Unlike hasFocusWithin, any focused control counts, whatever its kind.
        if (focus == comp)
            return true;
        Composite parent = focus.getParent();
        while (parent != null) {
            if (parent == comp)
                return true;
            parent = parent.getParent();
        }
        return false;
    }

    public static IntRange getVisibleLineRange(StyledText st) {
        // Returns top and bottom line indexes of the text's client area; the end index is dropped
        // by one when that line is cut off at the bottom.
        int startIndex = st.getTopIndex();
        Rectangle ca = st.getClientArea();
        int bottomY = ca.y + ca.height;
        int endIndex = st.getLineIndex(bottomY);
        if (st.getLinePixel(endIndex + 1) > bottomY)
            endIndex = Math.max(startIndex, endIndex - 1);
        return new IntRange(startIndex, endIndex);
    }

    public static void setFocusPreservingControl(Control controlToFocus, Control focusPreservingControl) {
        // Stores the link that shouldPreserveFocus reads, so a Table can keep drawing focused
        // selection colors while the linked control holds focus.
        controlToFocus.setData("focusPreservingControl", focusPreservingControl);
    }

    //endregion

    //region Misc

    public static int getDpiFactorOf(@NotNull Control control) {
        return getDpiFactor(control.getDisplay());
    }

    public static int getDpiFactor(@NotNull Display display) {
        // With scaling disabled the factor is always 1 and the cache is never filled.
        if (dpiScalingDisabled)
            return 1;

        // Computed from whichever display is passed first and reused for every display afterwards.
        if (cachedDpiFactor == 0) {
            cachedDpiFactor = computeDpiFactor(display);
            log.info("Using dpiFactor: " + cachedDpiFactor);
        }
        return cachedDpiFactor;
    }

    public static int computeDpiFactor(Display display) {
        Point dpi = display.getDPI();
        log.info("Display reported DPI: " + dpi.x + "x" + dpi.y);
        // 96 DPI is the baseline for factor 1. For example 144 DPI gives 1.5, which rounds to 2.
        int displayDpiFactor = (int)Math.round(((double)dpi.x) / 96);
        log.info("dpiFactor from DPI: " + displayDpiFactor);
        // A factor above 3 is treated as an unreliable reading and falls back to 1.
        if (displayDpiFactor > 3)
            displayDpiFactor = 1;

        // Account also device zoom reported by org.eclipse.swt.internal property
        int deviceZoom = SystemProperties.getIntProperty("org.eclipse.swt.internal.deviceZoom", 100, 200, 100);
        // A device zoom of 150 rounds to 2; 100 gives 1.
        int deviceZoomDpiFactor = (int) Math.round(deviceZoom / 100.0);
        log.info("dpiFactor from device zoom: " + deviceZoomDpiFactor);

        // The larger of the two estimates is taken, clamped into the range 1..2, and then passed
        // through the factor property.
        int dpiFactor = Math.max(displayDpiFactor, deviceZoomDpiFactor);
        return dpiFactorProperty.resolveValue(RangeUtils.clamp(1, dpiFactor, 2));
    }

    public static void initLinkColor(@NotNull Link link) {
        Color linkColor = getLinkColor(link.getDisplay());
        try {
            // Wrapped because an SWT without setLinkForeground throws NoSuchMethodError, which is
            // logged instead of failing.
            link.setLinkForeground(linkColor);
        }
        catch (NoSuchMethodError e) {
            log.error("Failed to initialize link foreground - this only could occur for older SWT versions", e);
        }
    }

    public static void applyLinkStyle(@NotNull StyleRange sr, @NotNull Display display) {
        // Only link-underlined ranges without their own foreground get the theme link color; an
        // explicit color is kept.
        if (sr.underline && sr.underlineStyle == SWT.UNDERLINE_LINK && sr.foreground == null) {
            Color fg = getLinkColor(display);
            if (fg != null)
                sr.foreground = fg;
        }
    }

    @Nullable
    private static Color getLinkColor(@NotNull Display display) {
        return ThemeUtils.findColor("link", display);
    }

    public static boolean isPlainLeftDoubleClick(Event ev) {
        // This matches only a double click of button 1 with no modifier keys.
        return ev.type == SWT.MouseDoubleClick && ev.button == 1 && ev.stateMask == 0;
    }

    @Nullable
    public static Shell getRootShell(@Nullable Shell shell) {
        if (shell == null || shell.isDisposed())
            return null;
        while (true) {
            // Climbs parent shells until a shell has no parent, which is returned.
            Shell parentShell = (Shell)shell.getParent();
            if (parentShell == null)
                return shell;
            shell = parentShell;
        }
    }

    public static void applySelectionBackground(Event event) {
        // For item paint events; only items whose detail has the SWT.SELECTED bit are changed. The
        // key chosen depends on whether the control counts as focused.
        if ((event.detail & SWT.SELECTED) != 0) {
            Control control = (Control)event.widget;
            boolean focused = shouldPreserveFocus(control);
            String selectionKey = selectionBackgroundKey(focused);
            Color color = ThemeUtils.getThemeColor(selectionKey, control);
            if (color != null)
                event.gc.setBackground(color);
        }
    }

    public static void applySelectionForeground(Event event) {
        if ((event.detail & SWT.SELECTED) != 0) {
            Control control = (Control)event.widget;
            boolean focused = shouldPreserveFocus(control);
            String selectionKey = selectionForegroundKey(focused);
            Color color = ThemeUtils.getThemeColor(selectionKey, control);
            if (color != null)
                event.gc.setForeground(color);
        }
        else if (event.widget instanceof Tree) {
            Tree tree = (Tree)event.widget;
            Color color = ThemeUtils.getThemeColor("tree.foreground", tree);
            if (color != null)
                event.gc.setForeground(color);
        }
    }

    /**
     * For {@code SWT.EraseItem} and {@code SWT.PaintItem} events.
     * @return {@code true} on Windows and macOS, if the event's graphics context is not clipped
     */
    public static boolean needsCustomPaint(Event event) {
        // Callers passing any other event type fail this assertion.
        Assertions.assertTrue(event.type == SWT.EraseItem || event.type == SWT.PaintItem);
        boolean forceBackgroundRepaint = (Platform2.isWindows() || Platform2.isMacOs());
        return forceBackgroundRepaint && !event.gc.isClipped();
    }

    private static boolean shouldPreserveFocus(Control control) {
        // The skin class "force-focus" makes the control paint as focused even without focus.
        String skinClass = ThemeUtils.getSkinClass(control);

        if (focusPreservingControl && (control instanceof Table)) {
            Control focusControl = control.getDisplay().getFocusControl();
            // Applies only with the system property on and only to Tables; the focused control
            // must carry this table under the key set by setFocusPreservingControl.
            if (focusControl != null && focusControl.getData("focusPreservingControl") == control)
                return true;
        }

        return Objects.equals(skinClass, "force-focus") || control.isFocusControl();
    }

    @NotNull
    public static String selectionBackgroundKey(boolean focused) {
        return focused ? "selection.background" : "selection.background.unfocused";
    }

    @NotNull
    public static String selectionForegroundKey(boolean focused) {
        return focused ? "selection.foreground" : "selection.foreground.unfocused";
    }

    @NotNull
    public static Rectangle getAbsoluteBounds(@NotNull Control windowOrWindowAdjacentControl) {
        // A Shell's bounds are already in display coordinates; any other control's position is
        // converted from its parent's coordinates.
        Rectangle bounds = windowOrWindowAdjacentControl.getBounds();
        if (!(windowOrWindowAdjacentControl instanceof Shell)) {
            Composite parent = windowOrWindowAdjacentControl.getParent();
            if (parent != null) {
                Point location = parent.toDisplay(bounds.x, bounds.y);
                bounds.x = location.x;
                bounds.y = location.y;
            }
        }
        return bounds;
    }

    //endregion

    //region Internal

    public static void logMonitors(Display display, Logger2 log) {
        log.info("Monitors:");
        // The primary monitor is marked with '*'. Each line shows size and inclusive corner
        // coordinates, for example " *1920x1080(0,0 - 1919,1079)".
        Monitor activeMonitor = display.getPrimaryMonitor();
        for (Monitor monitor: display.getMonitors()) {
            Rectangle mb = monitor.getBounds();
            StringBuilder buf = new StringBuilder()
                    .append(' ')
                    .append(monitor.equals(activeMonitor) ? '*' : ' ')
                    .append(mb.width).append('x').append(mb.height)
                    .append('(')
                    .append(mb.x).append(',').append(mb.y)
                    .append(" - ").append(mb.x + mb.width - 1).append(',').append(mb.y + mb.height - 1)
                    .append(')')
            ;
            log.info(buf.toString());
        }
    }

    public static void logSystemColors(Display display, Logger2 log) {
        // Returns early so the HTML table is only built when debug logging would output it.
        if (!log.isDebugEnabled())
            return;
        StringBuilder sb = new StringBuilder(2500);
        sb.append("<html>\n<style>\ntd {\nborder: 1px solid black;\nmin-width: 2em;\n}\n</style><body>\n<table>");
        appendColorRow(SWT.COLOR_INFO_BACKGROUND, "info-background", display, sb);
        appendColorRow(SWT.COLOR_INFO_FOREGROUND, "info-foreground", display, sb);
        appendColorRow(SWT.COLOR_LINK_FOREGROUND, "link-foreground", display, sb);
        appendColorRow(SWT.COLOR_LIST_BACKGROUND, "list-background", display, sb);
        appendColorRow(SWT.COLOR_LIST_FOREGROUND, "list-foreground", display, sb);
        appendColorRow(SWT.COLOR_LIST_SELECTION, "list-selection", display, sb);
        appendColorRow(SWT.COLOR_LIST_SELECTION_TEXT, "list-selection-text", display, sb);
        appendColorRow(SWT.COLOR_TITLE_BACKGROUND, "title-background", display, sb);
        appendColorRow(SWT.COLOR_TITLE_BACKGROUND_GRADIENT, "title-background-gradient", display, sb);
        appendColorRow(SWT.COLOR_TITLE_FOREGROUND, "title-foreground", display, sb);
        appendColorRow(SWT.COLOR_TITLE_INACTIVE_BACKGROUND, "title-inactive-background", display, sb);
        appendColorRow(SWT.COLOR_TITLE_INACTIVE_BACKGROUND_GRADIENT, "title-inactive-background-gradient", display, sb);
        appendColorRow(SWT.COLOR_TITLE_INACTIVE_FOREGROUND, "title-inactive-foreground", display, sb);
        appendColorRow(SWT.COLOR_WIDGET_BACKGROUND, "widget-background", display, sb);
        appendColorRow(SWT.COLOR_WIDGET_BORDER, "widget-border", display, sb);
        appendColorRow(SWT.COLOR_WIDGET_DARK_SHADOW, "widget-dark-shadow", display, sb);
        appendColorRow(SWT.COLOR_WIDGET_FOREGROUND, "widget-foreground", display, sb);
        appendColorRow(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW, "widget-highlight-shadow", display, sb);
        appendColorRow(SWT.COLOR_WIDGET_LIGHT_SHADOW, "widget-light-shadow", display, sb);
        appendColorRow(SWT.COLOR_WIDGET_NORMAL_SHADOW, "widget-normal-shadow", display, sb);
        sb.append("</table>\n</body>\n</html>");
        log.debug(sb.toString());
    }

    private static void appendColorRow(int colorKey, String colorName, Display display, StringBuilder sb) {
        // Writes one table row: a cell filled with the color's RGB and a cell with its name.
        Color color = display.getSystemColor(colorKey);
        sb.append("<tr>")
                .append("<td style=\"1px solid border; background-color:rgb(")
                .append(color.getRed()).append(", ").append(color.getGreen()).append(", ").append(color.getBlue())
                .append(");\"/>")
                .append("<td>").append(colorName).append("</td>")
                .append("</tr>\n");
    }

    public static Color getContrastColor(Display display, boolean selected) {
        Color widget = display.getSystemColor(SWT.COLOR_LIST_BACKGROUND);
        // Selected rows blend the list background toward a blend of background and selection by
        // selectionRatio.
        if (selected) {
            double widgetLuminance = Colors.luminance(widget);
            Color selection = Colors.blend(widget, display.getSystemColor(SWT.COLOR_LIST_SELECTION));
            Color contrast = Colors.blendWithFactor(widget, selection, selectionRatio);
            // If luminance differs from the background by less than 0.1, the mix is moved halfway
            // to full selection, and failing that the full selection blend is used.
            if (Math.abs(Colors.luminance(contrast) - widgetLuminance) < 0.1) {
                contrast = Colors.blendWithFactor(widget, selection, (1 + selectionRatio) / 2.0);
                if (Math.abs(Colors.luminance(contrast) - widgetLuminance) < 0.1)
                    contrast = selection;
            }
            return contrast;
        }
        else
            return Colors.blendWithFactor(widget, display.getSystemColor(SWT.COLOR_LIST_FOREGROUND), mixRatio);
    }

    public static int enableAntialias(@NotNull GC gc) {
        // Returns the previous antialias value so the caller can restore it with setAntialiasSafe.
        int oldAA = gc.getAntialias();
        gc.setAntialias(SWT.ON);
        return oldAA;
    }

    public static int disableAntialias(@NotNull GC gc) {
        int oldAA = gc.getAntialias();
        gc.setAntialias(SWT.DEFAULT);
        // On Windows advanced graphics mode is also left, not just antialias reset to default.
        if (Platform2.isWindows())
            gc.setAdvanced(false);
        return oldAA;
    }

    public static void setAntialiasSafe(@NotNull GC gc, int aa) {
        // Pass the value returned by enableAntialias or disableAntialias to restore the earlier
        // state.
        gc.setAntialias(aa);
        if (aa != SWT.ON && Platform2.isWindows()) {
            // Leaving the advanced mode resets the clipping, so restore it
            Rectangle clip = gc.getClipping();
            gc.setAdvanced(false);
            gc.setClipping(clip);
        }
    }

    public static boolean isDarkTheme(Display display) {
        if (Platform2.isWindows())
            return Display.isSystemDarkTheme();
        // Outside Windows, a widget background darker than the widget foreground means a dark
        // theme.
        return isDarkerThan(display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND), display.getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
    }

    public static boolean isDarkerThan(Color c0, Color c1) {
        return Colors.brightness(c0) < Colors.brightness(c1);
    }

    public static boolean isActiveShell(@NotNull Shell shell) {
        return shell == shell.getDisplay().getActiveShell();
    }

    public static void runWhileHidden(@NotNull Control control, @NotNull Runnable runnable) {
        // Previous visibility is restored in finally, even if runnable throws.
        boolean visible = control.getVisible();
        control.setVisible(false);
        try {
            runnable.run();
        }
        finally {
            control.setVisible(visible);
        }
    }

    public static void focusOnEvent(Event ev) {
        Control control = (Control)ev.widget;
        if (control.isFocusControl())
            return;
        control.setFocus();
        if (Platform2.isMacOs()) {
            // On macOS, if setFocus did not take, a synthetic FocusIn event is sent so focus
            // listeners still run.
            if (!control.isFocusControl())
                control.notifyListeners(SWT.FocusIn, new Event());
        }
    }

    @NotNull
    public static Listener chainListeners(@Nullable Listener first, @NotNull Listener second) {
        // A null first returns second itself; otherwise the combined listener calls first, then
        // second.
        return first == null
                ? second
                : event -> {
                    first.handleEvent(event);
                    second.handleEvent(event);
                };
    }

    public static List getAllTreeItems(Tree tree) {
        // Collects every item depth-first, parent before children, whether or not it is expanded.
        List allItems = new ArrayList(50);
        for (TreeItem item: tree.getItems())
            collectTreeItems(item, allItems);
        return allItems;
    }

    private static void collectTreeItems(TreeItem item, List collected) {
        collected.add(item);
        for (TreeItem child: item.getItems())
            collectTreeItems(child, collected);
    }

    public static void drawStringRightAligned(String text, int right, int top, GC gc) {
        Point textSize = gc.stringExtent(text);
        // The text ends at right and is drawn with a transparent background.
        gc.drawString(text, right - textSize.x, top, true);
    }

    public static void addMouseWheelListener(@NotNull Control control, Listener listener) {
        control.addListener(SWT.MouseWheel, listener);
        if (Platform2.isWindows()) {
            // On Windows the listener is also stored under the "MouseWheel" data key of the
            // control.
            control.setData("MouseWheel", listener);
        }
    }

    public static String dumpControlTree(@NotNull Control control, boolean includeBounds, boolean includeSizes) {
        StringBuilder buf = new StringBuilder(8000);
        appendControlTree(control, buf, includeBounds, includeSizes, 0);
        return buf.toString();
    }

    private static void appendControlTree(@NotNull Control control, @NotNull StringBuilder buf, boolean showBounds, boolean showSize, int tabCount) {
        // Each control starts a new line, indented with one tab per nesting level.
        if (buf.length() > 0)
            buf.append("\n");
        for (int i = tabCount; i-- > 0; )
            buf.append("\t");

        if (!control.getVisible())
            buf.append("hidden ");

        if (showBounds) {
            Rectangle bounds = control.getBounds();
            buf
                    .append('(').append(bounds.x).append(", ").append(bounds.y).append(") ")
                    .append(bounds.width).append('x').append(bounds.height);
        }

        if (showBounds && showSize)
            buf.append(" ");

        if (showSize) {
            Point size = Sizes.getSize(control);
            boolean hasLayoutData = Sizes.getLayoutData(control) != null;
            // A leading '*' marks a control that has layout data.
            if (hasLayoutData)
                buf.append("*");
            buf
                    .append(size.x).append("x").append(size.y);
        }

        buf.append(" ")
                .append(DebugFlags.describe(control));

        if (control instanceof Composite) {
            // Children are written recursively at one deeper indent.
            int chainCount = tabCount + 1;
            Composite composite = (Composite)control;
            for (Control child : composite.getChildren())
                appendControlTree(child, buf, showBounds, showSize, chainCount);
        }
    }

    public static void runAsyncOnDispose(@NotNull Control control, @NotNull Runnable runnable) {
        // The runnable is queued when the control is disposed.
        control.addListener(SWT.Dispose, event -> event.display.asyncExec(runnable));
    }

    public static Font makeBoldFont(Font font) {
        // Only the first FontData is used. The returned Font is new, and the caller must dispose
        // it.
        FontData fontData = font.getFontData()[0];
        int height = fontData.getHeight();
        int style = fontData.getStyle();
        return new Font(font.getDevice(), fontData.getName(), height, style | SWT.BOLD);
    }

    /**
     * Draws the text centered in the given area.
     */
    public static void drawCenteredText(String text, Rectangle clientArea, GC gc) {
        // The offset is clamped at 0, so text larger than the area starts at its left or top edge
        // instead of before it.
        Point textSize = gc.textExtent(text, SWT.DRAW_DELIMITER | SWT.DRAW_TRANSPARENT);
        gc.drawText(text,
                Math.max((clientArea.width - textSize.x) / 2, 0) + clientArea.x,
                Math.max((clientArea.height - textSize.y) / 2, 0) + clientArea.y,
                SWT.DRAW_DELIMITER | SWT.DRAW_TRANSPARENT);
    }

    @NotNull
    public static String describeControl(Control control, BiConsumer consumer) {
        // A disposed control is not walked, because its parent can no longer be asked for.
        if (control.isDisposed())
            return "disposed " + DebugFlags.describe(control);

        StringBuilder builder = new StringBuilder();
        String next = "";
        // One line per level from control up to the top: its index among siblings, sibling count,
        // class name and identity tag, then whatever consumer appends. The root control's
        // description comes last.
        for (;;) {
            Composite parent = control.getParent();
            if (parent == null)
                break;
            Control[] children = parent.getChildren();
            int index = List.of(children).indexOf(control);
            builder.append(next);
            builder.append(index).append(" of ").append(children.length).append(": ").append(control.getClass().getName()).append(DebugFlags.identityTag(control)).append(": ");
            consumer.accept(control, builder);
            next = "\n";
            control = parent;
        }
        builder.append(next);
        builder.append(DebugFlags.describe(control));
        return builder.toString();
    }

    public static void setVisibleWhileLoading(Composite composite, Runnable loadingTask) {
        // Hidden at once; it is shown again in the same deferred runnable that runs loadingTask,
        // just before the task runs.
        composite.setVisible(false);
        DisplayManager.asyncExec(() -> {
            composite.setVisible(true);
            loadingTask.run();
        }, composite);
    }
    //endregion

}
