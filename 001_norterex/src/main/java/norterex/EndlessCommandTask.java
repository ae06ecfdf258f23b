/*
 * Runs a loop that writes a numbered line to the error output on each pass. The loop stops when
 * the shared latch is raised or when the endless-command duration, counted in seconds, has passed.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class EndlessCommandTask
    implements CommandHandler {
    final LatchFlag cancellation;

    EndlessCommandTask(EndlessCommandAction action, LatchFlag cancellation) {
        this.cancellation = cancellation;
    }

    @Override
    @NotNull
    public Set<String> getCommandNames() {
        String command = AppContext.getInstance().getCommandName();
        return Collections.singleton(command);
    }

    @Override
    @Nullable
    public EdtTask execute(
        @NotNull RepositoryClientFactory factory,
        @NotNull CommandOutputSink context,
        @NotNull RepositoryChangeListener modelListener,
        @NotNull ProgressSink progress,
        @NotNull Flag monitor
    ) {
        // The seconds are multiplied as a long, so the default of Integer.MAX_VALUE does not
        // overflow and the loop then runs until it is cancelled.
        long endTime = System.currentTimeMillis() + 1000L * EndlessCommandAction.endlessDuration;
        int i = 0;

        while (!cancellation.isRaised()) {
            context.writeError("Loop count " + i);
            // Pauses briefly on every hundredth pass, starting with the first, which keeps the
            // output rate bounded.
            if (i % 100 == 0) {
                ThreadUtils.sleepSeconds(0.01D);
            }

            if (System.currentTimeMillis() > endTime) {
                break;
            }

            ++i;
        }

        return null;
    }
}
