/*
 * Syncs a review user list into one repository as a single-repository operation. The list is
 * captured at construction. runOnRepository opens a ClientSession on the supplied client and hands
 * it, with the progress sink, to ReviewUserList.syncUsers.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Same sync as EditUsersTask, but it is built from a RepositoryInfo and run through the parent
 * action's executor.
 */
class ConfigureUsersTask extends SingleRepositoryOperation {
    private final ReviewUserList userDirectory;

    protected ConfigureUsersTask(ReviewUserList users, RepositoryInfo pr) {
        super(pr);
        userDirectory = users;
    }

    @Override
    @Nullable
    protected EdtTask runOnRepository(@NotNull TaskContext taskContext, @NotNull RepositoryClient repoClient,
                                      @NotNull CommandOutputSink repoOutput, @NotNull RepositoryChangeListener context,
                                      @NotNull ProgressSink progressHandler, @NotNull Flag isCancelled) throws GitException {
        // Each @NotNull argument is checked in turn, and the first null found throws
        // IllegalArgumentException naming its position, 0 through 5.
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
        ClientSession clientTxn = new ClientSession(repoClient);
        ReviewUserList.syncUsers(userDirectory, clientTxn, progressHandler);
        // Returns null, so no EdtTask is handed back to the caller after the sync.
        return null;
    }

    private static /* synthetic */ void $$$reportNull$$$0(int index) {
        // Maps index 0 to 5 to its own digit, so index 3 yields "Argument 3 for @NotNull parameter
        // must not be null".
        String string = String.format("Argument %s for @NotNull parameter must not be null", index != 0 ? (index != 1 ? (index != 2 ? (index != 3 ? (index != 4 ? (index != 5 ? "0" : "5") : "4") : "3") : "2") : "1") : "0");
        throw new IllegalArgumentException(string);
    }
}
