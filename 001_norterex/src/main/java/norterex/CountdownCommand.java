/*
 * Repository operation for exercising long-running commands: it logs start and finish with its id
 * to standard output and, in between, posts a countdown to the status listener, blocking its
 * thread for about 1.5 seconds in all.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CountdownCommand extends SingleRepositoryOperation {
    final int commandId;
    final ActionContext context;

    CountdownCommand(LongRunningCommandAction owner, RepoPaths repoPaths, int commandId, ActionContext context) {
        super(repoPaths);
        this.commandId = commandId;
        this.context = context;
    }

    @Override
    @Nullable
    protected EdtTask runOnRepository(@NotNull TaskContext taskContext, @NotNull RepositoryClient repoClient, @NotNull CommandOutputSink output, @NotNull RepositoryChangeListener error, @NotNull ProgressSink progress, @NotNull Flag uiContext) {
        System.out.println("COMMAND: Starting " + this.commandId);
		int step = 1;

		// Counts down from 5 in the status bar.
		for(int remaining = 5; remaining > 0; --remaining) {
            // Posts 5, 4, 3, 2 and 1 with a trailing ellipsis, each at level 1, and sleeps 300 ms
            // after each: five steps of 300 ms give 1.5 s.
            this.context.getStatusListener().onAdded(remaining + "...", 1);
            ThreadUtils.sleepMillis(300L);
        }

        System.out.println("COMMAND: Finishing " + this.commandId);
        return null;
    }
}
