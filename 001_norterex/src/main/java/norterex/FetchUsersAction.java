/*
 * Pushes one repository's review data to a chosen remote. The DispatchTask given at construction
 * supplies the remote through its source's selection. runOnRepository checks its arguments, opens
 * a ClientSession on the client and pushes using the output sink's monitor.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class FetchUsersAction extends SingleRepositoryOperation {
    /**
     * Read only inside runOnRepository, so the push uses the remote selected at run time, not the
     * one selected at construction.
     */
    final DispatchTask context;
    FetchUsersAction(DispatchTask task, RepoPaths repoPaths) {
        super(repoPaths);
        this.context = task;
    }

    @Nullable
    @Override
    protected EdtTask runOnRepository(@NotNull TaskContext taskContext, @NotNull RepositoryClient repoClient,
                                      @NotNull CommandOutputSink repoOutput, @NotNull RepositoryChangeListener context,
                                      @NotNull ProgressSink progressHandler, @NotNull Flag isCancelled) throws GitException {
        // The first null argument throws IllegalArgumentException with its index, 0 to 5, before
        // any push.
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
        // this.context is the DispatchTask field, not the RepositoryChangeListener parameter of the same
        // name. The database is pushed to the selected remote, which initializes it there. Output
        // goes to the output's monitor.
        new ClientSession(repoClient).push(this.context.source.getSelectedRemote(), repoOutput.getMonitor());
        // Null means no EdtTask is returned after the push.
        return null;
    }

    private static /* synthetic */ void $$$reportNull$$$0(int index) {
        String string = String.format("Argument %s for @NotNull parameter must not be null", index != 0 ? (index != 1 ? (index != 2 ? (index != 3 ? (index != 4 ? (index != 5 ? "0" : "5") : "4") : "3") : "2") : "1") : "0");
        throw new IllegalArgumentException(string);
    }
}
