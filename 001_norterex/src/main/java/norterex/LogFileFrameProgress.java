package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Reports the task progress of a file Log window in its progress panel; it counts as disposed once
 * the window is.
 */
final class LogFileFrameProgress extends ProgressBase {
    private final LogFileFrame frame;

    LogFileFrameProgress(@NotNull LogFileFrame frame, @NotNull CloneProgressPanel panel) {
        super(panel);
        this.frame = frame;
    }

    /**
     * Tied to the frame rather than the panel, so the progress counts as disposed exactly when the
     * window is.
     */
    @Override
    public boolean isDisposed() {
        return this.frame.isDisposed();
    }
}
