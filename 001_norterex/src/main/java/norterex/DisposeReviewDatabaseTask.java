/*
 * Disposes the review database of one repository. runOnRepository checks its arguments, wraps the
 * repository client in a ClientSession and calls disposeDatabase on it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class DisposeReviewDatabaseTask extends SingleRepositoryOperation {
    DisposeReviewDatabaseTask(DisposeReviewDatabaseAction action, RepoPaths reviewDatabase) {
        super(reviewDatabase);
    }

    @Nullable
    @Override
    protected EdtTask runOnRepository(@NotNull TaskContext taskContext, @NotNull RepositoryClient repoClient,
                                      @NotNull CommandOutputSink repoOutput, @NotNull RepositoryChangeListener context,
                                      @NotNull ProgressSink progressHandler, @NotNull Flag isCancelled) throws GitException {
        // A null argument throws IllegalArgumentException before any repository work starts, so
        // disposal never runs with a missing argument.
        if (taskContext == null) {
            $$$reportNull$$$0(0);
        }
        if (repoClient == null) {
            $$$reportNull$$$0(1);
        }
        if (repoOutput == null) {
            $$$reportNull$$$0(2);
        }
        if (context == null) {
            $$$reportNull$$$0(3);
        }
        if (progressHandler == null) {
            $$$reportNull$$$0(4);
        }
        if (isCancelled == null) {
            $$$reportNull$$$0(5);
        }
        // The session is created for this call only and is not kept.
        new ClientSession(repoClient).disposeDatabase();
        // Null means no EdtTask follows.
        return null;
    }

    private static /* synthetic */ void $$$reportNull$$$0(int index) {
        // Index 0 to 5 becomes that digit in the message, so index 1 gives "Argument 1 for
        // @NotNull parameter must not be null".
        String string = String.format("Argument %s for @NotNull parameter must not be null", index != 0 ? (index != 1 ? (index != 2 ? (index != 3 ? (index != 4 ? (index != 5 ? "0" : "5") : "4") : "3") : "2") : "1") : "0");
        throw new IllegalArgumentException(string);
    }
}
