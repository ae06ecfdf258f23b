/*
 * Pushes a review user list into one repository. The list is fixed at construction.
 * runOnRepository wraps the supplied client in a ClientSession and passes it, with the progress
 * sink, to ReviewUserList.syncUsers.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class EditUsersTask extends SingleRepositoryOperation {
    final ReviewUserList userDirectory;
    EditUsersTask(EditUsersMenuItem menuItem, RepoPaths repoPaths, ReviewUserList users) {
        super(repoPaths);
        this.userDirectory = users;
    }

    @Nullable
    @Override
    protected EdtTask runOnRepository(@NotNull TaskContext taskContext, @NotNull RepositoryClient repoClient,
                                      @NotNull CommandOutputSink repoOutput, @NotNull RepositoryChangeListener context,
                                      @NotNull ProgressSink progressHandler, @NotNull Flag isCancelled) throws GitException {
        // Arguments are checked in declaration order, so when several are null the reported index
        // is the lowest one.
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
        // Progress from the sync goes to the supplied sink, and the session is local to this call.
        ReviewUserList.syncUsers(userDirectory, clientTxn, progressHandler);
        return null;
    }

    private static /* synthetic */ void $$$reportNull$$$0(int index) {
        // Index 4, for example, produces "Argument 4 for @NotNull parameter must not be null".
        String string = String.format("Argument %s for @NotNull parameter must not be null", index != 0 ? (index != 1 ? (index != 2 ? (index != 3 ? (index != 4 ? (index != 5 ? "0" : "5") : "4") : "3") : "2") : "1") : "0");
        throw new IllegalArgumentException(string);
    }
}
