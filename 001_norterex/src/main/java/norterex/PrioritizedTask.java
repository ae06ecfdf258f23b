package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Action that runs the given command; subclasses decide its priority among the actions that share
 * a shortcut.
 */
abstract class PrioritizedTask extends Action
{
    private final Runnable command;


    protected PrioritizedTask(@NotNull final Runnable command)
    {
        this.command = command;
    }


    @Override
    protected void execute()
    {
        // Runs on whichever thread calls execute; exceptions from the command pass through.
        this.command.run();
    }
}
