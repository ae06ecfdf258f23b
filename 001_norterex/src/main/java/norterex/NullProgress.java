/*
 * Progress object that ignores every call; isRaised always returns false, so no cancel request is
 * ever seen through it, and the owner passed in is not kept.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class NullProgress implements BackgroundProgress {

    NullProgress(BackgroundRefresh owner) {
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public boolean isRaised() {
        return false;
    }

    @Override
    public void setRequested(boolean requested) {
    }

    @Override
    public void setProgress(long value, long max) {
    }

    @Override
    public void setText(@Nullable String message) {
    }
}
