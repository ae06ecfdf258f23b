/*
 * One tick of a SlideAnimation. Each run computes progress from the elapsed time, resizes and
 * repositions both controls, and reschedules itself every 3 ms until the slide is done. On
 * finishing it fires onSlideEnd and restores the bounds captured at start. If the first control
 * was disposed, it only fires onSlideEnd.
 */
package norterex;

import java.util.function.Consumer;

import org.eclipse.swt.graphics.Point;

class SlideFrame implements Runnable {
    final long startTime;
    final long endTime;
    final int totalWidth;
    /**
     * Bounds snapshotted by start; they are restored on the final frame.
     */
    final Point firstSize;
    final Point firstLocation;
    final Point secondSize;
    final Point secondLocation;
    final SlideAnimation owner;

    SlideFrame(SlideAnimation owner, long startTime, long endTime, int totalWidth, Point firstSize, Point firstLocation, Point secondSize, Point secondLocation) {
        this.owner = owner;
        this.startTime = startTime;
        this.endTime = endTime;
        this.totalWidth = totalWidth;
        this.firstSize = firstSize;
        this.firstLocation = firstLocation;
        this.secondSize = secondSize;
        this.secondLocation = secondLocation;
    }

    @Override
    public void run() {
        if (this.owner.firstControl.isDisposed()) {
            this.owner.listeners.forEach((Consumer<SlideListener>) (listener) -> {
                listener.onSlideEnd(this.owner.side);
            });
        } else {
            long pos = System.currentTimeMillis();
            // The frame index is elapsed ms divided by 3, clamped to 0..99; for example, 150 ms
            // elapsed gives 50.
            int frameIndex = RangeUtils.clamp(0, (int)((pos - this.startTime) / 3L), 99);
            // Finishes at the end time or once the index reaches 99 (about 297 ms), whichever
            // comes first.
            if (pos >= this.endTime || frameIndex + 1 >= 100) {
                this.owner.listeners.forEach((Consumer<SlideListener>) (listener) -> {
                    listener.onSlideEnd(this.owner.side);
                });
                // The final frame restores both controls' original bounds, not the ratio layout,
                // and does so after listeners have been notified.
                this.owner.firstControl.setSize(this.firstSize);
                this.owner.firstControl.setLocation(this.firstLocation);
                this.owner.secondControl.setSize(this.secondSize);
                this.owner.secondControl.setLocation(this.secondLocation);
            } else {
                double cursor = (double)frameIndex / 100.0;
                // The first control's width moves from totalWidth toward totalWidth*ratio. With
                // 400 and 0.25 at index 50: first = 200+50 = 250, second = 400*0.75*0.5 = 150,
                // summing to 400.
                int firstWidth = (int)((double)this.totalWidth * ((double)1.0F - cursor) + (double)this.totalWidth * this.owner.ratio * cursor);
                int secondWidth = (int)((double)this.totalWidth * ((double)1.0F - this.owner.ratio) * cursor);
                this.owner.firstControl.setSize(new Point(firstWidth, this.firstSize.y));
                // For left, the first control keeps its left edge and the second is pinned to the
                // right; right is the mirror case. Both use the first control's y and height.
                this.owner.firstControl.setLocation(new Point(this.owner.side == Side.left ? this.firstLocation.x : this.firstLocation.x + this.totalWidth - firstWidth, this.firstLocation.y));
                this.owner.secondControl.setSize(new Point(secondWidth, this.firstSize.y));
                this.owner.secondControl.setLocation(new Point(this.owner.side == Side.left ? this.firstLocation.x + this.totalWidth - secondWidth : this.firstLocation.x, this.firstLocation.y));
                // The second control is shown from the first frame on.
                this.owner.secondControl.setVisible(true);
                DisplayManager.timerExec(3, this);
            }
        }

    }
}
