/*
 * Animates the second control sliding into the first control's area. The first control shrinks
 * from its full width to ratio times that width, and the second grows into the remainder. start
 * notifies listeners, snapshots both controls' bounds, runs the first SlideFrame immediately and
 * schedules it through DisplayManager.timerExec. SlideFrame then drives the remaining frames and
 * fires onSlideEnd.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;

public class SlideAnimation {
    final List listeners = new ArrayList();
    final Control firstControl;
    final Control secondControl;
    final double ratio;
    final Side side;

    public SlideAnimation(Control firstControl, Control secondControl, double ratio, Side side) {
        this.firstControl = firstControl;
        this.secondControl = secondControl;
        this.ratio = ratio;
        this.side = side;
    }

    public void addListener(SlideListener listener) {
        this.listeners.add(listener);
    }

    public void start() {
        // If the first control is hidden, nothing happens and no start or end event fires.
        if (!this.firstControl.isVisible()) {
            return;
        }
        this.listeners.forEach((Consumer<SlideListener>) (listener) -> {
            listener.onSlideStart(this.side);
        });
        Point firstSize = this.firstControl.getSize();
        Point firstLocation = this.firstControl.getLocation();
        Point secondSize = this.secondControl.getSize();
        Point secondLocation = this.secondControl.getLocation();
        // The animated span is taken from the first control's width alone.
        final int totalWidth = firstSize.x;
        final int animationDuration = 300;
        final int frameDelay = 100;
        final int frameInterval = 3;
        long startTime = System.currentTimeMillis();
        // The end time is a fixed 300 ms after the start.
        final long endTime = startTime + 300L;
        SlideFrame frame = new SlideFrame(this, startTime, endTime, totalWidth, firstSize, firstLocation, secondSize, secondLocation);
        frame.run();
        DisplayManager.timerExec(3, frame);
    }
}
