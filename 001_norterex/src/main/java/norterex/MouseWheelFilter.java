/*
 * Redirects mouse wheel events to the control under the cursor when that control is not the one
 * that received them. The filter cancels the original event and scrolls the target by sending
 * line-up or line-down scroll messages once per wheel unit, through SWT's internal win32 OS class
 * reached by reflection. When the control under the cursor has no active scroll bar, a listener
 * stored under the MouseWheel data key on it or on an ancestor gets the event; failing that, the
 * nearest ScrolledComposite ancestor is scrolled.
 */
package norterex;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Scrollable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Scrolls the control under the mouse cursor on mouse wheel events, instead of
 * the control that received the event.
 */
final class MouseWheelFilter implements Listener {
    private static final Logger2 LOG = Log.getLogger("q.swt.win32.mouseWheel");

    /**
     * Message and code constants read from the win32 OS class in the constructor.
     */
    private final int vScrollMessage;
    private final int hScrollMessage;
    private final int lineUpCode;
    private final int lineDownCode;

    private final Method sendMessageMethod;
    private final Field handleField;

    /**
     * Installed only when the win.mouseWheelHandling system property is true, which defaults to
     * true before Windows 10. Where the win32 OS class or its members cannot be found, the
     * constructor throws and the failure is logged, leaving the display without the filter.
     */
    public static void install(@NotNull Display display) {
        if (!SystemProperties.getBoolean("win.mouseWheelHandling", !Platform2.isWindows10OrLater())) {
            return;
        }

        try {
            display.addFilter(SWT.MouseWheel, new MouseWheelFilter());
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | NoSuchFieldException e) {
            LOG.error("could not install listener", e);
        }
    }

    private MouseWheelFilter() throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException, NoSuchMethodException {
        Class<?> os = getClass().getClassLoader().loadClass("org.eclipse.swt.internal.win32.OS");
        this.vScrollMessage = os.getDeclaredField("WM_VSCROLL").getInt(null);
        this.hScrollMessage = os.getDeclaredField("WM_HSCROLL").getInt(null);
        this.lineUpCode = os.getDeclaredField("SB_LINEUP").getInt(null);
        this.lineDownCode = os.getDeclaredField("SB_LINEDOWN").getInt(null);

        // SendMessage is looked up with a (long, int, long, long) signature; the handle read in
        // handleEvent is taken as a long to match.
        Class<?> ZERO = Long.TYPE;
        this.sendMessageMethod = os.getDeclaredMethod("SendMessage", ZERO, Integer.TYPE, ZERO, ZERO);

        this.handleField = Control.class.getDeclaredField("handle");
    }

    @Override
    public void handleEvent(Event e) {
        // Events already aimed at the control under the cursor, or with no control under the
        // cursor, are left to normal SWT handling.
        Control control = e.display.getCursorControl();
        if (e.widget == control || control == null) {
            return;
        }

        Control scrollableControl;
        int message;

        // Cancelled before the target is known, so the receiving control loses the event even when
        // nothing below gets scrolled.
        e.doit = false;

        // The vertical bar is preferred; horizontal scrolling happens only when the control has no
        // active vertical bar.
        if (hasScrollBar(control, true)) {
            message = this.vScrollMessage;
            scrollableControl = control;
        } else if (hasScrollBar(control, false)) {
            message = this.hScrollMessage;
            scrollableControl = control;
        } else {
            Listener wheelListener = findMouseWheelListener(control);
            if (wheelListener != null) {
                wheelListener.handleEvent(e);
                return;
            }

            ScrolledComposite scrolledParent = findScrolledParent(control);
            if (scrolledParent == null) {
                return;
            }

            if (hasScrollBar(scrolledParent, true)) {
                message = this.vScrollMessage;
                scrollableControl = scrolledParent;
            } else if (hasScrollBar(scrolledParent, false)) {
                message = this.hScrollMessage;
                scrollableControl = scrolledParent;
            } else {
                return;
            }
        }

        // Positive counts scroll up and negative ones scroll down, one message per unit; e.g.
        // count -3 sends SB_LINEDOWN three times, and count 0 sends nothing.
        int count = e.count;
        int code = this.lineUpCode;
        if (e.count < 0) {
            count = -count;
            code = this.lineDownCode;
        }

        try {
            long handle = this.handleField.getLong(scrollableControl);
            for (int i = 0; i < count; ++i) {
                this.sendMessageMethod.invoke(null, handle, message, code, 0);
            }
        } catch (IllegalArgumentException | InvocationTargetException | IllegalAccessException ex) {
            LOG.error("could not invoke OS.SendMessage", ex);
        }
    }

    /**
     * A scroll bar counts only when the style bit is set and the bar exists with a non-zero
     * minimum, maximum or selection; a bar left at all zeros is treated as absent. Controls that
     * are not Scrollable never qualify.
     */
    private static boolean hasScrollBar(@NotNull Control control, boolean vertical) {
        int mask = vertical ? SWT.V_SCROLL : SWT.H_SCROLL;
        if ((control.getStyle() & mask) == 0) {
            return false;
        }

        if (control instanceof Scrollable) {
            Scrollable scrollable = ((Scrollable)control);
            ScrollBar scrollBar = vertical ? scrollable.getVerticalBar() : scrollable.getHorizontalBar();
            if (scrollBar == null) {
                return false;
            }

            return scrollBar.getMinimum() != 0 || scrollBar.getMaximum() != 0 || scrollBar.getSelection() != 0;
        }

        return false;
    }

    @Nullable
    private static Listener findMouseWheelListener(@NotNull Control control) {
        Object data1 = control.getData("MouseWheel");
        if (data1 instanceof Listener) {
            return (Listener)data1;
        }

        Composite parent = control.getParent();
        if (parent == null) {
            return null;
        }

        return findMouseWheelListener(parent);
    }

    @Nullable
    private static ScrolledComposite findScrolledParent(@NotNull Control control) {
        Composite parent = control.getParent();
        if (parent == null) {
            return null;
        }

        if (parent instanceof ScrolledComposite) {
            return (ScrolledComposite)parent;
        }

        return findScrolledParent(parent);
    }
}
