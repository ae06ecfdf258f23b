/*
 * Restores and saves a window's bounds and mode through a WindowPlacement, and keeps frames that
 * share one placement from opening on top of each other. A static identity map records which
 * frames are registered under each placement. applyPlacement registers the frame, takes the saved
 * or default bounds and fits them to the display. If another frame already holds that placement,
 * it moves the window to a free spot among the other windows that are not maximized. save and
 * release do nothing until applyPlacement has run, and release leaves the controller unregistered.
 */
package norterex;

import java.util.Map;
import java.util.Set;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

public class WindowBoundsController implements WindowStateSaver {
    /**
     * Shared by all controllers: keys are compared by identity, and each value is an
     * identity-hashed set of BaseWindow frames. findFreePosition reads every entry as an obstacle
     * source.
     */
    private static final Map framesByPlacement = CustomHashMap.newIdentityMap();

    private final BaseWindow frame;
    private final Shell shell;

    private WindowPlacement placement;

    /**
     * Keeps the requested size and takes the top-left corner from the packer over the work area of
     * the active monitor.
     */
    public static Rectangle computeInitialBounds(@NotNull Point size, @NotNull BaseWindow frame) {
        Point topLeftPoint = findFreePosition(frame, size, WidgetUtils.getMonitorWorkArea(WidgetUtils.getActiveMonitor(frame.getShell().getDisplay())));
        return new Rectangle(topLeftPoint.x, topLeftPoint.y, size.x, size.y);
    }

    public WindowBoundsController(@NotNull BaseWindow frame) {
        this.frame = frame;
        shell = frame.getShell();
    }

    @Override
    public void save() {
        if (placement == null) {
            return;
        }
        savePlacement(placement);
    }

    @Override
    public void release() {
        if (placement == null) {
            return;
        }
        unregisterPlacement(placement);
        placement = null;
    }

    public void applyPlacement(@NotNull WindowPlacement placement, @NotNull Rectangle defaultBounds) {
        // Re-applying moves the registration, so this frame stays in at most one placement's set.
        if (this.placement != null) {
            unregisterPlacement(this.placement);
        }
        this.placement = placement;
        // True only when this frame is the sole frame registered for the placement.
        final boolean alone = registerPlacement(placement);

        Rectangle bounds = placement.getSavedBounds(shell);
        if (bounds == null) {
            bounds = defaultBounds;
            // The default is written into the placement so that later reads see stored bounds.
            placement.restoreBounds(defaultBounds, WidgetUtils.getDpiFactorOf(shell));
        }

        bounds = WidgetUtils.fitRectToDisplay(bounds, shell.getDisplay());

        // A second frame on the same placement would get identical bounds, so it is moved to a
        // free spot on the monitor that holds its top-left corner.
        if (!alone) {
            final Rectangle targetDisplay = WidgetUtils.getMonitorBoundsAt(new Point(bounds.x, bounds.y), shell.getDisplay());
            final Point targetPosition = findFreePosition(frame, new Point(bounds.width, bounds.height), targetDisplay);

            bounds.x = targetPosition.x;
            bounds.y = targetPosition.y;
        }

        WindowMode state = placement.getState();
        frame.applyBounds(bounds, state == WindowMode.fullscreen, state == WindowMode.maximized);
    }

    public final void savePlacement(WindowPlacement placement) {
        // A hidden shell saves nothing, and the placement keeps its previous values.
        if (!shell.isVisible()) {
            return;
        }
        int dpiFactor = WidgetUtils.getDpiFactorOf(shell);
        // Full screen is checked before maximized, and only the normal state stores the shell's
        // exact bounds.
        if (shell.getFullScreen()) {
            placement.setState(WindowMode.fullscreen);
            saveCurrentBounds(placement, dpiFactor);
            return;
        }
        if (shell.getMaximized()) {
            placement.setState(WindowMode.maximized);
            saveCurrentBounds(placement, dpiFactor);
            return;
        }
        placement.setState(WindowMode.normal);
        Rectangle bounds = shell.getBounds();
        BaseWindow.LOG.debug("saving bounds " + bounds + " for " + DebugFlags.describe(this));
        placement.restoreBounds(bounds, dpiFactor);
    }

    private boolean registerPlacement(@NotNull WindowPlacement placement) {
        Set registeredFrames = (Set) framesByPlacement.get(placement);
        if (registeredFrames == null) {
            registeredFrames = new StrategyHashSet(HashStrategy.IDENTITY_HASHING);
            framesByPlacement.put(placement, registeredFrames);
        }

        registeredFrames.add(frame);
        // A second frame added to a placement makes the size 2, so this returns false; adding a
        // frame that is already present does not grow the set.
        return registeredFrames.size() == 1;
    }

    private void unregisterPlacement(@NotNull WindowPlacement placement) {
        // The frame must still be registered, so unregistering twice fails the assertion. Empty
        // sets are dropped so that the map holds no placements without frames.
        Set registeredFrames = Assertions.requireNotNull((Set) framesByPlacement.get(placement));
        Assertions.assertTrue(registeredFrames.remove(frame));
        if (registeredFrames.isEmpty()) {
            framesByPlacement.remove(placement);
        }
    }

    // while maximized or fullscreen only the monitor is remembered, and only if it changed
    private void saveCurrentBounds(WindowPlacement placement, int dpiFactor) {
        // Finds the monitor under the shell's center, then the monitor under the center of the
        // stored rectangle; a stored rectangle at 100,100 sized 800x600 is centered at 500,400.
        Point center = WidgetUtils.getRectCenter(shell.getBounds());
        Rectangle bounds = WidgetUtils.getMonitorBoundsAt(center, shell.getDisplay());

        final Point size = placement.getSize();
        final Point location = placement.getLocation();
        Rectangle originalDisplayBounds = WidgetUtils.getMonitorBoundsAt(new Point(location.x + size.x / 2, location.y + size.y / 2), shell.getDisplay());
        if (!originalDisplayBounds.equals(bounds)) {
            placement.restoreBounds(bounds, dpiFactor);
        }
    }

    /**
     * Every registered frame other than this one becomes an obstacle unless its shell is disposed
     * (which is logged) or maximized.
     */
    private static Point findFreePosition(BaseWindow frame, Point size, Rectangle area) {
        RectPacker packer = new RectPacker(area);

        final Set placements = framesByPlacement.keySet();
        for (WindowPlacement placement : (Set<WindowPlacement>) placements) {
            Set frames = (Set) framesByPlacement.get(placement);
            for (BaseWindow someFrame : (Set<BaseWindow>) frames) {
                if (someFrame == frame) {
                    continue;
                }
                Shell someFrameShell = someFrame.getShell();
                if (someFrameShell.isDisposed()) {
                    BaseWindow.LOG.error("frame already disposed " + DebugFlags.describe(someFrame));
                    continue;
                }

                if (!someFrameShell.getMaximized()) {
                    packer.addObstacle(someFrameShell.getBounds());
                }
            }
        }

        return packer.findPlacement(size);
    }
}
