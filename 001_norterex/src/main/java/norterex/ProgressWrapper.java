/*
 * Cancel flag given to TaskRunnable that forwards isRaised and setRequested to the wrapped
 * progress; done does nothing.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ProgressWrapper implements TaskCancelFlag {

    private final BackgroundProgress progress;

    protected ProgressWrapper(@NotNull BackgroundProgress progress) {
        this.progress = progress;
    }

    @Override
    public boolean isRaised() {
        return progress.isRaised();
    }

    @Override
    public void setRequested(boolean requested) {
        progress.setRequested(requested);
    }

    @Override
    public void done() {
    }
}
