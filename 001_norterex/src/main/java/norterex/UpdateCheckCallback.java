/*
 * Records the outcome of one update check in three holders that UpdateCheckDialog.runCheck reads
 * after the check has run. Every callback except onError sets the flag to true, marking that the
 * check reached some answer; onVersion also stores the release, and onError stores the message and
 * exception as a pair.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

class UpdateCheckCallback extends UpdateListenerAdapter {
    final NonNullHolder flag;
    final ObjectHolder resultHolder;
    final ObjectHolder errorHolder;

    UpdateCheckCallback(NonNullHolder flag, ObjectHolder resultHolder, ObjectHolder errorHolder) {
        this.flag = flag;
        this.resultHolder = resultHolder;
        this.errorHolder = errorHolder;
    }

    @Override
    public void onVersion(@NotNull ReleaseInfo releaseInfo) {
        this.flag.setValue(true);
        this.resultHolder.swapValue(releaseInfo);
    }

    @Override
    public void onInfo(@NotNull UpdateDescriptor info) {
        this.flag.setValue(true);
        super.onInfo(info);
    }

    @Override
    public void onMajor(@NotNull ReleaseDescriptor major) {
        this.flag.setValue(true);
        super.onMajor(major);
    }

    @Override
    public void onError(@NotNull String message, @NotNull IOException exception) {
        // The flag is left unchanged here, so runCheck reports this stored error rather than its
        // generic one.
        this.errorHolder.swapValue(new NullablePair(message, exception));
    }

    @Override
    public void resetCache() {
        this.flag.setValue(true);
    }
}
