/*
 * Runs repeatedly, rescheduling itself every 10 ms, to narrow the panel's container and then hide
 * the notification. The first run records the start time and width. Later runs shrink the width
 * along an ease-in curve, and once 2000 ms have passed they call setVisible(false) instead of
 * rescheduling.
 */
package norterex;

import org.eclipse.swt.graphics.Point;

/**
 * Shrinks the notification panel over time and then hides the notification.
 */
class FadeAnimation implements Runnable {

    final NotificationPanel view;

    FadeAnimation(NotificationPanel view, Notification2 selected) {
        this.view = view;
        this.notification = selected;
        this.durationMillis = 2000;
    }

    private final long durationMillis;
    private long startTime;
    private Point startPoint;
    final Notification2 notification;

    @Override
    public void run() {
        // Stops for good when another notification has been selected or auto-close is zero,
        // because no further run is scheduled.
        if (view.selected != notification || notification.getAutoCloseSeconds() == 0) {
            return;
        }
        if (view.container.isDisposed() || !view.container.isVisible()) {
            return;
        }
        Point location = Sizes.getSize(view.container);
        if (location == null) {
            return;
        }
        long now = System.currentTimeMillis();
        if (startTime == 0) {
            startTime = now;
            startPoint = location;
        } else {
            long atTime = now - startTime;
            if (atTime > durationMillis) {
                notification.setVisible(false);
                return;
            } else {
                // Width is the start width times 1 minus the square of the elapsed fraction: with
                // a 200 px start, 1000 ms gives alpha 0.5 and a width of 150.
                double alpha = (atTime * 1.0) / durationMillis;
                int x = (int) Math.round((1 - alpha * alpha) * startPoint.x);
                if (x != startPoint.x) {
                    Sizes.setSize(view.container, new Point(x, location.y));
                    view.container.requestLayout();
                }
            }
        }
        DisplayManager.timerExec(10, this);
    }
}
