/*
 * Submits a debug task that keeps producing output until cancelled or until the configured
 * duration has passed. The latch created on each run is shared by the task and its command spec
 * and serves as the cancellation signal.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class EndlessCommandAction
    extends Action {
    static final int endlessDuration = SystemProperties.getInt("debug.endlessCommand.duration", 0, Integer.MAX_VALUE, Integer.MAX_VALUE);
    @NotNull
    private final CommandContext runner;

    public EndlessCommandAction(@NotNull CommandContext runner) {
        this.runner = runner;
        setState(ActionState.off);
    }

    @Override
    protected void execute() {
        LatchFlag latch = LatchFlag.createFlag(true);
        EndlessCommandTask task = new EndlessCommandTask(this, latch);
        runner.submit(task, new NamedCommandSpec("Endless Command", latch));
    }
}
